/*
 * Static factories for the transact page and its screens. Each method returns a new instance built
 * by passing its arguments unchanged to the matching constructor. Callers therefore depend on
 * these methods rather than on the constructors, and the screens are built fresh on every call
 * with no shared state.
 */
package com.welravel.skystore.presentation.transact;

import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.PaymentAccountsDto;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.payment.Price;
import com.welravel.skystore.support.arrow.optional.Optional;

/**
 * Package-private, so these factories can be used only inside the transact package.
 */
class Module {

    public static TransactPage transactPage() {
        return new TransactPage();
    }

    /**
     * The preOrder flag is passed straight to the SpinnerScreen constructor.
     */
    public static SpinnerScreen spinnerScreen(AssetDetailModel assetDetails, boolean preOrder) {
        return new SpinnerScreen(assetDetails, preOrder);
    }

    /**
     * Builds the screen that AddAddressSummaryScreen.CREATOR also rebuilds from a Bundle; this
     * path uses the public constructor.
     */
    public static AddAddressSummaryScreen addAddressSummaryScreen(AssetDetailModel assetDetailModel, UserAddressesContent userAddressesInfo, OfferModel selectedOffer) {
        return new AddAddressSummaryScreen(assetDetailModel, userAddressesInfo, selectedOffer);
    }

    /**
     * Optional arguments are passed as they are, so callers supply empty Optionals rather than
     * nulls when no address data exists.
     */
    public static OrderSummaryScreen orderSummaryScreen(AssetDetailModel assetDetails,
                                                        OfferModel selectedOffer,
                                                        PaymentOptionsContent paymentOptionsForUser,
                                                        PaymentOption selectedPaymentOption,
                                                        Optional<UserAddressesContent> userAddressInfo,
                                                        Optional<DeliveryAddressInfo> deliveryAddressInfo,
                                                        String originalTransactionTarget,
                                                        Price userBalance) {
        return new OrderSummaryScreen(assetDetails, selectedOffer, paymentOptionsForUser,
                selectedPaymentOption, userAddressInfo, deliveryAddressInfo, originalTransactionTarget, userBalance);
    }

    /**
     * Arguments go to the constructor in the order asset details, user options, payment accounts,
     * then the selected offer.
     */
    public static OrderConfirmationScreen orderConfirmationScreen(AssetDetailModel assetDetailModel, Optional<UserOptionsDto> userOptions, Optional<PaymentAccountsDto> paymentAccounts, OfferModel selectedOffer) {
        return new OrderConfirmationScreen(assetDetailModel, userOptions, paymentAccounts, selectedOffer );
    }
}
