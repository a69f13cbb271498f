/*
 * Listener for help content, which delivers the help summary and its question-and-answer list
 * together in one call, or an error through the inherited callback.
 */
package com.welravel.skystore.core.model.dispatcher.listener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;
import com.welravel.skystore.core.model.vo.client.HelpSummaryVO;

import java.util.List;

public interface FAQDispatcherListener extends RequestDispatcherListener {

    void onFaqDispatchFinished(HelpSummaryVO helpMenuContent, List<HelpQuestionAnswerVO> faqContentList);

    /**
     * Placeholder that ignores both callbacks, so callers can drop a listener without null checks.
     */
    static FAQDispatcherListener NO_OP = new FAQDispatcherListener() {
        @Override
        public void onFaqDispatchFinished(HelpSummaryVO helpMenuContent, List<HelpQuestionAnswerVO> faqContentList) {

        }

        @Override
        public void onDispatchError(VolleyError error, Request<?> request) {

        }
    };
}
