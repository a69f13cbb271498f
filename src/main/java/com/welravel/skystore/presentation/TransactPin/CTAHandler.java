/*
 * Declares the callbacks a transact-PIN page raises for user actions, and a Dispatcher that relays
 * them to one handler. A Dispatcher built through newInstance must have a non-null target. The
 * shared NO_OP instance has none, and each fire method checks for null, so calls on NO_OP do
 * nothing. The fire methods are package-private, so only code in this package can trigger them.
 */
package com.welravel.skystore.presentation.TransactPin;

import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.support.arrow.checks.Preconditions;

public interface CTAHandler {

    void onForgottenPin();
    void onValidatePin(String url, String title);
    void onNavigationBack();
    void onSetNewPin(String oldPin, String newPin, String confirmPin, TransactPinStateVO transactPinStateVO);

    class Dispatcher {

        /**
         * Created through the private constructor, which skips the null check in newInstance;
         * TransactPinPage returns this as its empty dispatcher.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        public static Dispatcher newInstance(final CTAHandler target){
            Preconditions.checkNotNull(target);
            return new Dispatcher(target);
        }

        private final CTAHandler target;

        private Dispatcher(final CTAHandler target) {
            this.target = target;
        }

        void fireForgottenPin(){
            if(target != null){
                target.onForgottenPin();
            }
        }
        void fireValidatePin(String url, String title){
            if(target != null){
                target.onValidatePin(url, title);
            }
        }
        void fireNavigationBack(){
            if(target != null){
                target.onNavigationBack();
            }
        }
        void fireSetNewPin(String oldPin, String newPin, String confirmPin, TransactPinStateVO transactPinStateVO){
            if(target != null){
                target.onSetNewPin(oldPin, newPin, confirmPin, transactPinStateVO);
            }
        }
    }
}
