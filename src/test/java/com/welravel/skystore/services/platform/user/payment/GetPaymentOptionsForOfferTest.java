/*
 * Fetches an offer's payment options, checks the total price, then posts to the first option's
 * pay-with-account link and expects a 402 refusal. The options come from
 * GetPaymentOptionsForOffer. The payment request is built directly with SkyPostRequestFactory so
 * that its URL can be taken from the options answer.
 */
package com.welravel.skystore.services.platform.user.payment;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RequestDtoBase;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.payment.PaymentResponseDto;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An offer's payment options; paying with the option's link is refused, as the store answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class GetPaymentOptionsForOfferTest {
    private LocalStore store;

    @Before
    public void setUp() throws Exception {
        store = new LocalStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    @Test
    public void optionsCarryThePriceAndPayingIsRefused() {
        PaymentOptionsContent options = store.run(new GetPaymentOptionsForOffer(store.url("/api/offers/o-b-2001/payment-options"),
                store.queue, GetPaymentOptionsForOffer.getGetPaymentOptionsForOfferRequestFactory(store.mapper, store.headers, store.cache)))
                .value().getContent();
        // The total price arrives as text, so it is compared with the string 9.99.
        assertEquals("9.99", options.getPrice().getTotalPrice());
        // tryGetPayWithAccountAction gives an optional; get() throws if the first option has no
        // such action.
        HypermediaLink pay = options.getPaymentOptions().get(0).tryGetPayWithAccountAction().get();

        LocalStore.Result<PaymentResponseDto> result = new LocalStore.Result<>();
        // The POST goes out with a null body and a PaymentResponseDto answer type, though only the
        // error side is read.
        Request<PaymentResponseDto> request = new SkyPostRequestFactory<RequestDtoBase, PaymentResponseDto>(store.mapper, PaymentResponseDto.class, store.headers)
                .createRequest(pay.getHRef(), Request.Method.POST, null, result.value::set, result.error::set);
        VolleyError refused = store.add(request, result).error();
        // 402 is the HTTP status for payment required.
        assertEquals(402, refused.networkResponse.statusCode);
    }
}
