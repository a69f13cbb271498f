/*
 * Groups several AsyncTransactions and calls one Callback after every one has reported success or
 * failure. Callers register transactions with addAsyncTransaction and keep the returned Handle,
 * then start them all with executeAll. Each Handle wraps its transaction in callbacks that record
 * the result, mark the handle done and bump the counter shared in the enclosing object. When that
 * counter reaches the number of registered handles, the Callback receives all handles, and each
 * result is read with tryGetResult.
 */
package com.welravel.skystore.services;

import com.android.volley.VolleyError;
import com.welravel.skystore.support.arrow.checks.Preconditions;

import java.util.ArrayList;

/**
 * A composite transaction which can hold multiple async transactions, and report completion into a Callback.
 * <p/>
 * This class only reports completion when all transactions have completed.
 */
public class CompositeAsyncTransaction {

    public interface Callback {
        void completed(Iterable<Handle<?>> transactionHandles);
    }

    public class Handle<DTO> {

        private final AsyncTransaction<DTO> asyncTransaction;

        private final AsyncTransaction.SuccessCallback<DTO> successCallback;
        private final AsyncTransaction.ErrorCallback errorCallback;

        private DTO successResult;
        private VolleyError errorResult;
        private boolean completed;

        private void execute() {
            asyncTransaction.execute(successCallback, errorCallback);
        }

        public Handle(final AsyncTransaction<DTO> asyncTransaction) {
            this.asyncTransaction = asyncTransaction;

            this.successCallback = successResult -> {
                Handle.this.successResult = successResult;
                this.completed = true;
                CompositeAsyncTransaction.this.signalCompletion();
            };

            this.errorCallback = errorResult -> {
                Handle.this.errorResult = errorResult;
                this.completed = true;
                CompositeAsyncTransaction.this.signalCompletion();
            };
        }

        public boolean isCompleted() {
            return this.completed;
        }

        /**
         * Returns the success value or rethrows the recorded VolleyError; a success that delivered
         * null counts as failure, and with no error recorded, throwing null raises a
         * NullPointerException.
         */
        public DTO tryGetResult() throws VolleyError {
            if (!this.completed) {
                throw new IllegalStateException("Cannot call getResult on an ongoing async transaction");
            }

            if (null == this.successResult) {
                throw this.errorResult;
            }

            return this.successResult;
        }

    }

    private int completedCount;

    private ArrayList<Handle<?>> transactionHandlers = new ArrayList<>();
    private Callback callback;

    public CompositeAsyncTransaction() {
        this.completedCount = 0;
    }

    private void fireCompletion() {
        if (null != this.callback) {
            this.callback.completed(this.transactionHandlers);
        }
    }

    private void signalCompletion() {
        // Fires only on the completion that makes the count equal the list size; with no
        // registered transactions nothing runs, so the callback is never called.
        if (++this.completedCount == this.transactionHandlers.size()) {
            this.fireCompletion();
        }
    }

    public <DTO> Handle<DTO> addAsyncTransaction(final AsyncTransaction<DTO> asyncTransaction) {
        Preconditions.checkNotNull(asyncTransaction);

        final Handle<DTO> handler = new Handle<>(asyncTransaction);
        this.transactionHandlers.add(handler);

        return handler;
    }

    /**
     * The callback is stored before any transaction starts, so one that completes synchronously
     * inside the loop still finds it when it is last.
     */
    public void executeAll(final Callback callback) {
        Preconditions.checkNotNull(callback);

        this.callback = callback;

        for (final Handle<?> handler : this.transactionHandlers) {
            handler.execute();
        }
    }
}
