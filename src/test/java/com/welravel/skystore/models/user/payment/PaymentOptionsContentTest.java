package com.welravel.skystore.models.user.payment;

import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welravel.skystore.app.RebootableMobileMainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The option the order summary pays with (getPreferred): the option of the preferred mode, except
 * a digital wallet whose balance is too small to pay from (0.01 or less), which gives way to the
 * first option; the first option when no option has the preferred mode; none without options.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class PaymentOptionsContentTest {

    private static PaymentOptionsContent options(String preferredMode, String walletBalance) throws Exception {
        return objectMapper().readValue("{\"preferredPaymentMode\":\"" + preferredMode + "\",\"price\":{\"totalPrice\":\"3.49\"},\"links\":[],"
                + "\"paymentOptions\":[{\"title\":\"Card\",\"paymentMode\":\"CreditCard\",\"links\":[]},"
                + "{\"title\":\"Wallet\",\"paymentMode\":\"DigitalWallet\",\"balance\":\"" + walletBalance + "\",\"links\":[]}]}",
                PaymentOptionsContent.class);
    }

    @Test
    public void thePreferredModesOptionUnlessItIsAnEmptyWallet() throws Exception {
        assertEquals("Wallet", options("DigitalWallet", "5.00").getPreferred().getTitle());
        assertEquals("Card", options("DigitalWallet", "0.01").getPreferred().getTitle());
        assertEquals("Card", options("DigitalWallet", "").getPreferred().getTitle());
        assertEquals("Card", options("CreditCard", "5.00").getPreferred().getTitle());
        assertEquals("Card", options("SkyDEPayment", "5.00").getPreferred().getTitle());
        assertNull(objectMapper().readValue("{\"preferredPaymentMode\":\"CreditCard\",\"paymentOptions\":[],\"links\":[]}",
                PaymentOptionsContent.class).getPreferred());
    }
}
