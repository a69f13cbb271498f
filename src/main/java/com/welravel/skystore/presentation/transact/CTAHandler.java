/*
 * Declares every user action the transact screens can raise, from continuing a payment through
 * promo codes, delivery addresses and playback to navigation. Screens do not call the handler
 * directly; they call the fire methods of Dispatcher, which forward to a CTAHandler target. Each
 * fire method forwards only when the target is non-null, so NO_OP, whose target is null, silently
 * drops every call. Dispatchers with a real handler are made only through newInstance, which
 * rejects null. Most fire methods are package-private, so only code in this package can raise
 * those actions.
 */
package com.welravel.skystore.presentation.transact;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;

public interface CTAHandler {
    /**
     * Receives the chosen payment option, optional address data, the save-card checkbox state and
     * signLeader, all passed through from fireOnContinueTransaction unchanged.
     */
    void onContinueTransaction(PaymentOption paymentOption,
                               Optional<UserAddressesContent> userAddressInfo,
                               Optional<DeliveryAddressInfo> deliveryAddressInfo,
                               boolean saveCardCheckBoxStatus,
                               String signLeader);

    void onPolicyFAQClick();

    /**
     * The screen passes itself together with an int code; AddAddressSummaryScreen passes a fixed
     * value from its toolbar back action.
     */
    void onNavigateBack(ScreenController<CTAHandler.Dispatcher> screen, int alternativeBackPageCode);

    /**
     * Raised by the add-address button of AddAddressSummaryScreen with that screen's stored
     * addresses and offer.
     */
    void onAddDeliveryAddress(UserAddressesContent userAddressInfo, OfferModel offerModel);

    void onChangeDeliveryAddress(UserAddressesContent userAddressInfo, OfferModel originalOffer);

    void onPromoCodeClick(String promoCode, HypermediaLink promoCodeLink, boolean isPreOrder);

    void onRemovePromoCode(HypermediaLink transactionLink);

    void onPromoCodeBoxOpenOrClose(String promoCode, boolean state);

    void onViewPreOrderPriceGuarantee();

    /**
     * Receives the two request flags and the transaction links together in one call.
     */
    void onPendingActions(boolean isHDRequested, boolean isDeviceStorageSpaceRequested, HypermediaLink transactionLinks);

    void onChangeContract();

    void onStartWatching(Entitlement entitlement);

    void onPlay(Entitlement entitlement);

    void onFindOutMore();

    void onTrackOrder();

    void onDiscoverMore();

    void onSendToSkyBox(HypermediaLink sendToSkyBox);

    void onLinkToSkyBoxAccount();

    void onNavigateToMyLibrary();

    /**
     * Wraps an optional handler so that callers need no null checks; each fire method guards on
     * target and then forwards its arguments unchanged.
     */
    class Dispatcher {
        /**
         * Built with a null target, so every fire call on it returns without doing anything.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);

        /**
         * Fails on null before construction, so null targets exist only through NO_OP.
         */
        public static Dispatcher newInstance(CTAHandler target) {
            Preconditions.checkNotNull(target);
            return new Dispatcher(target);
        }

        /**
         * Set once in the constructor and never changed, so a dispatcher keeps the same target for
         * its whole life.
         */
        private final CTAHandler target;

        private Dispatcher(CTAHandler target) {
            this.target = target;
        }

        /**
         * Forwards all five arguments in the same order as the interface method.
         */
        public void fireOnContinueTransaction(PaymentOption paymentOption,
                                              Optional<UserAddressesContent> userAddressInfo,
                                              Optional<DeliveryAddressInfo> deliveryAddressInfo,
                                              boolean saveCardCheckBoxStatus,
                                              String signLeader) {
            if (target != null) {
                target.onContinueTransaction(paymentOption, userAddressInfo, deliveryAddressInfo, saveCardCheckBoxStatus, signLeader);
            }
        }

        public void firePendingActions(boolean isHDRequested, boolean isDeviceStorageSpaceRequested, HypermediaLink transactionLinks) {
            if (target != null) {
                target.onPendingActions(isHDRequested, isDeviceStorageSpaceRequested, transactionLinks);
            }
        }

        /**
         * The ScreenController<Dispatcher> type matches the
         * ScreenController<CTAHandler.Dispatcher> that the handler expects.
         */
        public void fireOnNavigateBack(ScreenController<Dispatcher> screen, int alternativeBackPageCode) {
            if (target != null) {
                target.onNavigateBack(screen, alternativeBackPageCode);
            }
        }

        public void fireOnAddDeliveryAddress(UserAddressesContent userAddressInfo, OfferModel offerModel) {
            if (target != null) {
                target.onAddDeliveryAddress(userAddressInfo, offerModel);
            }
        }

        public void fireOnChangeDeliveryAddress(UserAddressesContent userAddressInfo, OfferModel originalOffer) {
            if (target != null) {
                target.onChangeDeliveryAddress(userAddressInfo, originalOffer);
            }
        }

        public void fireOnPromoCodeClick(String promoCode, HypermediaLink promoCodeLink, boolean isPreOrder) {
            if (target != null) {
                target.onPromoCodeClick(promoCode, promoCodeLink, isPreOrder);
            }
        }

        public void fireOnRemovePromoCodeClick(HypermediaLink transactionLink) {
            if (target != null) {
                target.onRemovePromoCode(transactionLink);
            }
        }

        public void fireOnPolicyFAQClick() {
            if (target != null) {
                target.onPolicyFAQClick();
            }
        }

        /**
         * From here on, the fire methods have package access and are callable only from classes in
         * this package.
         */
        void fireOnFindOutMore() {
            if (target != null) {
                target.onFindOutMore();
            }
        }

        void fireOnTrackOrder() {
            if (target != null) {
                target.onTrackOrder();
            }
        }

        void fireOnDiscoverMore() {
            if (target != null) {
                target.onDiscoverMore();
            }
        }

        void fireOnSendToSkyBox(HypermediaLink sendToSkybox) {
            if (target != null) {
                target.onSendToSkyBox(sendToSkybox);
            }
        }

        void fireOnLinkToSkyBoxAccount() {
            if (target != null) {
                target.onLinkToSkyBoxAccount();
            }
        }

        void fireOnNavigateToMyLibrary() {
            if (target != null) {
                target.onNavigateToMyLibrary();
            }
        }

        void fireOnPlay(Entitlement entitlement) {
            if (target != null) {
                target.onPlay(entitlement);
            }
        }

        void fireOnStartWatching(Entitlement entitlement) {
            if (target != null) {
                target.onStartWatching(entitlement);
            }
        }

        void fireOnViewPreOrderPriceGuarantee() {
            if (target != null) {
                target.onViewPreOrderPriceGuarantee();
            }
        }

        void fireOnChangeContract() {
            if (target != null) {
                target.onChangeContract();
            }
        }

        /**
         * Forwards the promo code text together with the box state flag.
         */
        void fireOnPromoCodeBoxOpenOrClose(String promoCode, boolean state) {
            if (target != null) {
                target.onPromoCodeBoxOpenOrClose(promoCode, state);
            }
        }
    }
}
