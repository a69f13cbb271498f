/*
 * Turns an AsyncTransaction into a blocking call: the Adapter starts the delegate, waits on a
 * one-count latch until either callback fires, then returns the success value or throws the
 * recorded VolleyError.
 */
package com.welravel.skystore.services;

import com.android.volley.VolleyError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A synchronous transaction which has some implementation of execution.
 */
public interface SyncTransaction<DTO> {
    DTO execute() throws VolleyError;

    class Adapter<DTO> implements SyncTransaction<DTO> {
        private final AsyncTransaction<DTO> delegateAsyncTransaction;
        /**
         * Gives subclasses access to the wrapped transaction.
         */
        protected AsyncTransaction<DTO> getTransaction() {
            return this.delegateAsyncTransaction;
        }

        public Adapter(final AsyncTransaction<DTO> delegateAsyncTransaction) {
            this.delegateAsyncTransaction = delegateAsyncTransaction;
        }

        @Override
        public DTO execute() throws VolleyError {
            // The latch is released by whichever callback runs first, and the holders carry its
            // result from the callback thread to the waiting one. If the delegate calls back on
            // the calling thread only after execute returns, the wait never ends.
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicReference<DTO> successHolder = new AtomicReference<>();
            final AtomicReference<VolleyError> errorHolder = new AtomicReference<>();

            this.delegateAsyncTransaction.execute(
                successResult -> {
                    successHolder.set(successResult);
                    latch.countDown();
                },

                errorResult -> {
                    errorHolder.set(errorResult);
                    latch.countDown();
                }
            );

            boolean interrupted = false;
            try {
                while (true) {
                    try {
                        latch.await();
                        final DTO success = successHolder.get();
                        // A null success value is read as failure; with no error recorded,
                        // throwing null raises a NullPointerException.
                        if (success != null) {
                            return success;
                        }

                        throw errorHolder.get();
                    } catch (InterruptedException e) {
                        // Keep waiting; the interrupt is restored once the wait is over.
                        interrupted = true;
                    }
                }
            } finally {
                // Restores the interrupt flag swallowed while waiting, so the caller still sees
                // the interrupt once the result has arrived.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
