/*
 * A page whose screens are the PIN validation and PIN set screens, with CTAHandler.Dispatcher
 * carrying user actions. Each display method creates the matching screen through Module and passes
 * it, with the given page controller, to changeCurrentScreen. getEmptyCTADispatcher supplies
 * NO_OP, whose fire methods ignore every call because it has no target.
 */
package com.welravel.skystore.presentation.TransactPin;

import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

class TransactPinPage extends Page<CTAHandler.Dispatcher> {

    public void displayTransactPinValidate(final PageController pageController, final String transactPinTitle, final PaymentOption paymentOption,
                                           final UserAddressesContent userAddressesContent, final DeliveryAddressInfo defaultDeliveryAddressInfo,
                                           final String transactionId, final OfferModel offerModel, boolean bskyPlayRental) {
        // These four must be non-null. The user addresses, default delivery address and
        // transaction id pass to the screen without any check.
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(transactPinTitle);
        Preconditions.checkNotNull(paymentOption);
        Preconditions.checkNotNull(offerModel);
        changeCurrentScreen(pageController, Module.transactPinValidateScreen(transactPinTitle, paymentOption, userAddressesContent, defaultDeliveryAddressInfo
                , transactionId, offerModel, bskyPlayRental));
    }

    /**
     * Unlike the validate path, nothing is checked here, so the controller, URL provider and state
     * reach Module and the screen as given, null or not.
     */
    public void displayTransactPinSet(final PageController pageController, final SkyUrlProvider skyUrlProvider, final TransactPinStateVO transactPinStateVO){
        changeCurrentScreen(pageController, Module.transactPinSetScreen(skyUrlProvider, transactPinStateVO));
    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        return CTAHandler.Dispatcher.NO_OP;
    }
}
