/*
 * Retained fragment that runs service transactions and delivers each result to whichever
 * PageController is attached when the callback runs. Results that arrive while no host is
 * attached, or between saving instance state and the next onResume, are queued in
 * pendingCallbacks. They run once a host is attached and the fragment has resumed. Callbacks
 * receive the host cast to the caller's PageController type.
 */
package com.welravel.skystore.presentation.common.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.services.CompositeAsyncTransaction;

import java.util.LinkedList;
import java.util.List;

public class ServicesProxy extends Fragment {

    private final List<Runnable> pendingCallbacks = new LinkedList<>();
    /**
     * True from onSaveInstanceState until the next onResume, the span in which callbacks are held
     * back.
     */
    private boolean isQuiescent;
    /**
     * Set on attach and cleared on detach, so it tracks the current activity even though this
     * instance outlives it.
     */
    private Context hostPageController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the queue and the flag across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a non-fatal error when the fragment starts while quiescent, with no host and with
        // callbacks still queued.
        if (isQuiescent && hostPageController == null && !pendingCallbacks.isEmpty()) {
            FirebaseEventLogger.logNonFatal(new NullPointerException("ServicesProxy: onResume was called and host page controller was still null. Pending callbacks where not dispatched..."));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isQuiescent = false;
        tryDispatchPendingCallbacks();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isQuiescent = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostPageController = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostPageController = context;
        tryDispatchPendingCallbacks();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostPageController = activity;
        tryDispatchPendingCallbacks();
    }

    private void tryDispatchPendingCallbacks() {
        // Queued callbacks run in arrival order only when the fragment is resumed and attached;
        // after that the queue is emptied.
        if (isQuiescent || hostPageController == null) return;

        for (Runnable callback : pendingCallbacks) {
            callback.run();
        }
        pendingCallbacks.clear();
    }

    /**
     * Queued while quiescent or while no host is attached; otherwise runs at once on the calling thread.
     */
    private void dispatchCallbackActions(Runnable action) {
        if (isQuiescent || hostPageController == null) {
            pendingCallbacks.add(action);
        } else {
            action.run();
        }
    }

    public <PCT extends PageController, DTO>
    void doAsyncTransaction(AsyncTransaction<DTO> serviceCallTransaction,
                            SuccessCallback<PCT, DTO> successCallback,
                            ErrorCallback<PCT> errorCallback) {
        // Both outcomes go through dispatchCallbackActions, so each one either runs at once or
        // waits in the queue.
        serviceCallTransaction.execute(new AsyncTransaction.SuccessCallback<DTO>() {
            @Override
            public void onSuccess(DTO dto) {
                // hostPageController is read when the action runs, not when the result arrives, so
                // a deferred callback gets the host attached at dispatch time.
                dispatchCallbackActions(() -> successCallback.success((PCT) hostPageController, dto));
            }
        }, e ->
                dispatchCallbackActions(() -> errorCallback.error((PCT) hostPageController, e)));
    }

    public <PCT extends PageController>
    void doCompositeAsyncTransaction(CompositeAsyncTransaction compositeTransaction,
                                     CompositeCompletionCallback<PCT> completionCallback) {
        // The whole composite produces a single completion callback, deferred by the same rule as
        // single transactions.
        compositeTransaction.executeAll((Iterable<CompositeAsyncTransaction.Handle<?>> handles) -> dispatchCallbackActions(() -> completionCallback.completed((PCT) hostPageController, handles)));
    }

    public interface CompositeCompletionCallback<PCT extends PageController> {
        void completed(PCT pageController, Iterable<CompositeAsyncTransaction.Handle<?>> handles);
    }

    public interface SuccessCallback<PCT extends PageController, DTO> {
        void success(PCT pageController, DTO dto);
    }

    public interface ErrorCallback<PCT extends PageController> {
        void error(PCT pageController, VolleyError error);
    }
}
