/*
 * Sends up to two GET requests together, one for a help summary and one for the FAQ
 * question/answer list, with URLs taken from the dispatch extras. Each request field doubles as a
 * pending flag. A success listener clears its own field, stores the response, and reports
 * onFaqDispatchFinished only when the other field is also null. Errors go straight to
 * onDispatchError and leave their field set, so no finish call follows for that dispatch.
 */
package com.welravel.skystore.core.module.model.dispatcher;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.dispatcher.RequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.FAQDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;
import com.welravel.skystore.core.model.vo.client.HelpSummaryVO;

import java.util.List;

public class FAQRequestDispatcher implements RequestDispatcher<FAQDispatcherListener> {

    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<HelpSummaryVO> summaryRequestFactory;
    private final LegacyGetRequestFactory<List<HelpQuestionAnswerVO>> faqRequestFactory;

    /**
     * Starts as NO_OP so callbacks never hit a null listener; dispatch replaces it.
     */
    private FAQDispatcherListener listener = FAQDispatcherListener.NO_OP;
    private Request<HelpSummaryVO> summaryRequest;
    private Request<List<HelpQuestionAnswerVO>> faqRequest;
    /**
     * Responses are not reset between dispatches, so a finish call can carry a value kept from an
     * earlier dispatch when that request was skipped this time.
     */
    private HelpSummaryVO summaryResponse;
    private List<HelpQuestionAnswerVO> faqResponse;

    public FAQRequestDispatcher(RequestQueue requestQueue,
                                LegacyGetRequestFactory<HelpSummaryVO> summaryRequestFactory,
                                LegacyGetRequestFactory<List<HelpQuestionAnswerVO>> faqRequestFactory) {
        this.requestQueue = requestQueue;
        this.summaryRequestFactory = summaryRequestFactory;
        this.faqRequestFactory = faqRequestFactory;
    }

    @Override
    public void dispatch(FAQDispatcherListener listener, Bundle extras) {
        this.listener = listener;
        // A missing key skips that request. If neither key is present nothing is queued and the
        // listener is never called.
        String summaryUrl = extras.getString("STRUCTURED_CONTENT_ENDPOINT");
        String faqUrl = extras.getString("FAQ_ENDPOINT");
        if (summaryUrl != null) {
            summaryRequest = summaryRequestFactory.createRequest(
                    summaryUrl,
                    summaryListener,
                    summaryErrorListener
            );
            requestQueue.add(summaryRequest);
        }
        if (faqUrl != null) {
            faqRequest = faqRequestFactory.createRequest(
                    faqUrl,
                    questionAnswerListener,
                    questionAnswerErrorListener
            );
            requestQueue.add(faqRequest);
        }
    }

    @Override
    public void dispatchForced(FAQDispatcherListener listener, Bundle extras) {
        // Forcing changes nothing here; it is the same as a normal dispatch.
        dispatch(listener, extras);
    }

    @Override
    public void cancelAll() {
        // Volley cancels by tag, and the success listeners are used as tags. This reaches only
        // requests whose factory tagged them with these same listener objects.
        requestQueue.cancelAll(summaryListener);
        requestQueue.cancelAll(questionAnswerListener);
    }

    /**
     * The listeners are field initialisers, created once per dispatcher before the constructor
     * body runs. They read the listener field at callback time, so the listener from the latest
     * dispatch receives results.
     */
    public final Response.ErrorListener summaryErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onDispatchError(error, summaryRequest);
        }
    };

    public final Response.Listener<HelpSummaryVO> summaryListener = new Response.Listener<HelpSummaryVO>() {
        @Override
        public void onResponse(HelpSummaryVO helpSummaryVO) {
            // Example: with both URLs set, the FAQ answer arrives first and clears faqRequest, but
            // summaryRequest is still set, so it waits. When the summary arrives, both fields are
            // null and finish fires once with both responses.
            summaryRequest = null;
            summaryResponse = helpSummaryVO;
            if (faqRequest == null) {
                listener.onFaqDispatchFinished(summaryResponse, faqResponse);
            }
        }
    };

    public final Response.ErrorListener questionAnswerErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onDispatchError(error, faqRequest);
        }
    };

    public final Response.Listener<List<HelpQuestionAnswerVO>> questionAnswerListener = new Response.Listener<List<HelpQuestionAnswerVO>>() {
        @Override
        public void onResponse(List<HelpQuestionAnswerVO> helpQuestionAnswerVO) {
            faqRequest = null;
            faqResponse = helpQuestionAnswerVO;
            if (summaryRequest == null) {
                listener.onFaqDispatchFinished(summaryResponse, faqResponse);
            }
        }
    };

}
