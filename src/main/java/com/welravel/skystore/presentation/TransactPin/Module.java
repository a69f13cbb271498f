/*
 * Static factory methods for the transact-PIN page and its two screens. Each method calls the
 * matching constructor with its arguments, so nothing is cached and every call returns a new
 * object. TransactPinPage uses the two screen factories when it switches screens. The validate
 * screen takes payment, address, transaction and offer details; the set screen takes a URL
 * provider and the current PIN state.
 */
package com.welravel.skystore.presentation.TransactPin;

import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.payment.PaymentOption;

public class Module {
    public static TransactPinPage transactPinPage(){
        return new TransactPinPage();
    }

    /**
     * Nothing is checked here. TransactPinPage.displayTransactPinValidate verifies that the title,
     * payment option and offer are non-null before calling, and does not check the addresses or
     * the transaction id.
     */
    public static TransactPinValidateScreen transactPinValidateScreen(final String transactPinTitle, final PaymentOption paymentOption, final UserAddressesContent userAddressesContent,
                                                        final DeliveryAddressInfo defaultDeliveryAddressInfo, final String transactionId, OfferModel offerModel, boolean bskyPlayRental){
        return new TransactPinValidateScreen(transactPinTitle, paymentOption, userAddressesContent, defaultDeliveryAddressInfo, transactionId, offerModel, bskyPlayRental);
    }

    public static TransactPinSetScreen transactPinSetScreen(final SkyUrlProvider skyUrlProvider, final TransactPinStateVO state){
        return new TransactPinSetScreen(skyUrlProvider, state);
    }
}
