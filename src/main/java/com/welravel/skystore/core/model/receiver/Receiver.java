/*
 * Start and stop contract for a broadcast source; NO_OP accepts both calls and does nothing.
 */
package com.welravel.skystore.core.model.receiver;

public interface Receiver {
    Receiver NO_OP = new Receiver() {
        @Override
        public void disable() {

        }

        @Override
        public void setListener(ReceiverListener listener) {

        }
    };

    void disable();

    void setListener(ReceiverListener listener);
}
