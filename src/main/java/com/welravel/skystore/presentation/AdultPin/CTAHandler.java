/*
 * Defines the actions an adult PIN screen can raise and a Dispatcher that forwards each one to a
 * single handler. Screens call the package-private fire methods, so only classes in this package
 * can raise events. The NO_OP instance has no target, which turns every fire call into a silent
 * no-op. newInstance rejects a null handler, so the null-target case comes only from NO_OP.
 */
package com.welravel.skystore.presentation.AdultPin;

import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public interface CTAHandler {

    void onForgottenPin();

    void onValidatePin(String currentPin);

    void onNavigateBack();

    void onSetNewPin(String newPin, String confirmPin, ParentalPinStateVO pinState);

    void onPinBlocked();

    void syncAdultPinService();

    class Dispatcher {

        /**
         * This instance stands in before a real handler exists, so callers need no null checks.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);
        private final CTAHandler target;

        public static Dispatcher newInstance(CTAHandler handler) {
            Preconditions.checkNotNull(handler);
            return new Dispatcher(handler);
        }

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        void fireForgottenPin() {
            if (target != null) {
                target.onForgottenPin();
            }
        }

        void fireValidatePin(String currentPin) {
            if (target != null) {
                target.onValidatePin(currentPin);
            }
        }

        void fireNavigationBack() {
            if (target != null) {
                target.onNavigateBack();
            }
        }

        void fireSetNewPin(String newPin, String confirmPin, ParentalPinStateVO pinState) {
            if (target != null) {
                target.onSetNewPin(newPin, confirmPin, pinState);
            }
        }

        void fireOnPinBlocked() {
            if (target != null) {
                target.onPinBlocked();
            }
        }

        void fireSyncAdultPinService() {
            if (target != null) {
                target.syncAdultPinService();
            }
        }

    }

}
