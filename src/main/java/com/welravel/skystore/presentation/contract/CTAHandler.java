/*
 * Declares the two calls a contract selection screen makes to its controller, and a Dispatcher
 * that forwards them to a handler or drops them when it has none.
 */
package com.welravel.skystore.presentation.contract;

import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.support.arrow.checks.Preconditions;

interface CTAHandler {

    void onOptionSelectionChanged(PaymentOption option);

    void onClose();

    class Dispatcher {

        /**
         * This dispatcher has no target, so each fire call is ignored. ContractSelectionPage
         * returns it as its empty dispatcher.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        /**
         * Rejects a null target, so NO_OP is the only dispatcher without one.
         */
        public static Dispatcher newInstance(CTAHandler target) {
            Preconditions.checkNotNull(target);
            return new Dispatcher(target);
        }

        private final CTAHandler target;

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        public void fireOnOptionSelectionChanged(PaymentOption option) {
            if (target != null) {
                target.onOptionSelectionChanged(option);
            }
        }

        public void fireOnClose() {
            if (target != null) {
                target.onClose();
            }
        }
    }
}
