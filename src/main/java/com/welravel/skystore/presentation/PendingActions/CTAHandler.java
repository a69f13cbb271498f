/*
 * Declares the user actions that the pending-actions screens report, plus a Dispatcher that the
 * screens call instead of the handler directly. Each fire method forwards to the matching handler
 * method only when a target is set. The shared NO_OP instance has a null target, so it drops every
 * event. newInstance rejects a null handler, which leaves NO_OP as the only dispatcher without
 * one. The fire methods are package-private, so only classes in this package can raise events.
 */
package com.welravel.skystore.presentation.PendingActions;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;

public interface CTAHandler {

    void onCancelPinSetup();

    /**
     * Both PIN entries are passed exactly as typed, together with the chosen maturity rating and
     * the content rating model.
     */
    void onValidatePins(String newParentalPin, String confirmParentalPin, String newMaturityRating, RatingModel contentRating);

    void onCancelTermsAndConditions();

    /**
     * nextRel is an Optional, so implementations must handle the case with no next link.
     */
    void onAcceptTermsAndConditions(Optional<HypermediaLink> nextRel);

    void onBarclaysCallback(String message);

    void onMppSetWithSuccess();

    void onCreditCardDismiss();

    void onIgnorePendingAction();

    void onProblemsInflateWebView();

    void onContinueButtonPress();

    void onCancelOrBackPressed();


    class Dispatcher {
        public static final Dispatcher NO_OP = new Dispatcher(null);
        /**
         * Null only for NO_OP, and every fire method checks it before forwarding.
         */
        private final CTAHandler target;

        public static Dispatcher newInstance(CTAHandler stub) {
            // Fails fast on a null handler, so a dispatcher from newInstance always has a target.
            Preconditions.checkNotNull(stub);
            return new Dispatcher(stub);
        }

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        void fireOnCancelOrBackPressed() {
            if (target != null) {
                target.onCancelOrBackPressed();
            }
        }

        void fireOnProblemsInflateWebView() {
            if (target != null) {
                target.onProblemsInflateWebView();
            }
        }

        void fireIgnoredPendingAction() {
            if (target != null) {
                target.onIgnorePendingAction();
            }
        }

        void fireOnCreditCardDismiss() {
            if (target != null) {
                target.onCreditCardDismiss();
            }
        }

        void fireOnMppSetWithSuccess() {
            if (target != null) {
                target.onMppSetWithSuccess();
            }
        }

        void fireOnBarclaysCallback(String message) {
            if (target != null) {
                target.onBarclaysCallback(message);
            }
        }

        void fireOnAcceptTermsAndConditions(Optional<HypermediaLink> nextRel) {
            if (target != null) {
                target.onAcceptTermsAndConditions(nextRel);
            }
        }

        void fireOnCancelTermsAndConditions() {
            if (target != null) {
                target.onCancelTermsAndConditions();
            }
        }

        void fireOnValidatePins(String newParentalPin, String confirmParentalPin, String newMaturityRating, RatingModel contentRating) {
            if (target != null) {
                target.onValidatePins(newParentalPin, confirmParentalPin, newMaturityRating, contentRating);
            }
        }

        void fireOnCancelPinSetup() {
            if (target != null) {
                target.onCancelPinSetup();
            }
        }

        void fireOnContinueButtonPress() {
            if (target != null) {
                target.onContinueButtonPress();
            }
        }
    }
}
