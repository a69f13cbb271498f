/*
 * Switches the transaction page between its four screens: order summary, add address, spinner and
 * order confirmation. Each public method first checks its required arguments with checkNotNull,
 * then builds the screen through the matching Module factory and hands it to changeCurrentScreen
 * together with the caller's PageController. The page dispatches calls to action through
 * CTAHandler.Dispatcher, with NO_OP as its empty dispatcher.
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
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.support.arrow.optional.Optional;

import static com.welravel.skystore.support.arrow.checks.Preconditions.checkNotNull;

class TransactPage extends Page<CTAHandler.Dispatcher> {

    //region Actions
    public void displayOrderSummaryScreen(PageController controller,
                                          AssetDetailModel assetDetailModel,
                                          OfferModel offer, PaymentOptionsContent paymentOptionsContent,
                                          final PaymentOption defaultPaymentOption, Optional<UserAddressesContent> addressesOfUser,
                                          final Optional<DeliveryAddressInfo> deliveryAddressInfoOptional,
                                          String pricingCampaignId, Price paymentPrice) {
        // Only these six arguments are checked; defaultPaymentOption, pricingCampaignId and
        // paymentPrice are passed to the screen unchecked.
        checkNotNull(controller);
        checkNotNull(assetDetailModel);
        checkNotNull(offer);
        checkNotNull(paymentOptionsContent);
        checkNotNull(addressesOfUser);
        checkNotNull(deliveryAddressInfoOptional);

        changeCurrentScreen(controller, Module.orderSummaryScreen(assetDetailModel, offer,
                paymentOptionsContent, defaultPaymentOption, addressesOfUser,
                deliveryAddressInfoOptional, pricingCampaignId, paymentPrice));
    }

    public void displayAddAddressSummaryScreen(PageController controller,
                                               AssetDetailModel assetDetailModel, UserAddressesContent addressesOfUser, OfferModel offerModel) {
        // offerModel is not checked and is passed through to the screen as it is.
        checkNotNull(controller);
        checkNotNull(assetDetailModel);
        checkNotNull(addressesOfUser);

        changeCurrentScreen(controller, Module.addAddressSummaryScreen(assetDetailModel, addressesOfUser, offerModel));
    }

    /**
     * shouldDisplaySpinner is passed to the spinner screen unchanged; the asset is the only model
     * this screen gets.
     */
    public void displaySpinnerScreen(PageController controller, AssetDetailModel assetDetailModel, boolean shouldDisplaySpinner) {
        checkNotNull(controller);
        checkNotNull(assetDetailModel);
        changeCurrentScreen(controller, Module.spinnerScreen(assetDetailModel, shouldDisplaySpinner));
    }

    /**
     * This method alone types its controller as PageController<TransactPage>; all five arguments
     * must be non-null, with absent user options or payment accounts given as empty Optionals.
     */
    public void displayOrderConfirmationScreen(PageController<TransactPage> controller,
                                               AssetDetailModel assetDetailModel, Optional<UserOptionsDto> userOptions,
                                               Optional<PaymentAccountsDto> userPaymentAccounts, OfferModel offerModel) {
        checkNotNull(controller);
        checkNotNull(assetDetailModel);
        checkNotNull(userOptions);
        checkNotNull(userPaymentAccounts);
        checkNotNull(offerModel);

        changeCurrentScreen(controller, Module.orderConfirmationScreen(assetDetailModel, userOptions, userPaymentAccounts, offerModel));
    }
    //endregion

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        // Supplies NO_OP as this page's empty calls-to-action dispatcher.
        return CTAHandler.Dispatcher.NO_OP;
    }
}
