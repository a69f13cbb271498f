package com.welravel.skystore.services.platform.user.payment;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.user.payment.PaymentOptionsDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>Represents a GET of the payment options that are available for an offer.</p>
 *
 */
public class GetPaymentOptionsForOffer extends PlatformGetTransaction<PaymentOptionsDto> {

    /**
     * <p>Gets the relevant request factory for this REST service.</p>
     *
     * @param mapper A configured ObjectMapper instance.
     * @param headerProvider The provider for http headers used in the request.
     * @param cacheStrategy The cache strategy used for the request.
     * @return A factory used to create this rest request.
     */
    public static GetRequestFactory<PaymentOptionsDto> getGetPaymentOptionsForOfferRequestFactory(
            final ObjectMapper mapper,
            final HeaderProvider headerProvider,
            final CacheStrategy cacheStrategy) {
        // The DTO class given here ties the factory to the payment options response type. The
        // mapper, headers and cache strategy are passed through unchanged.
        return new SkyGetRequestFactory<PaymentOptionsDto>(mapper, PaymentOptionsDto.class, headerProvider, cacheStrategy);
    }

    /**
     * Desired ctor.
     *
     * @param endpoint The endpoint this transaction should do a GET against.
     * @param queue queue for requests.
     * @param requestFactory factory that creates the request.
     */
    public GetPaymentOptionsForOffer(final String endpoint,
            final RequestQueue queue,
            final GetRequestFactory<PaymentOptionsDto> requestFactory) {
        // Building and sending the GET are left to PlatformGetTransaction; this class only fixes
        // the response type and the endpoint.
        super(endpoint, queue, requestFactory);
    }

    /**
     * <p>Simple, more explicit ctor that takes the endpoint from a payment option hypermedia link.</p>
     *
     * @param paymentOptionsGetLink The link chosen for setting the initial API call endpoint.
     * @param queue queue for requests.
     * @param requestFactory factory that creates the request.
     */
    public GetPaymentOptionsForOffer(final HypermediaLink paymentOptionsGetLink,
                                     final RequestQueue queue,
                                     final GetRequestFactory<PaymentOptionsDto> requestFactory) {
        // Only the link's href is kept. A null link throws a NullPointerException before any
        // request exists.
        this(paymentOptionsGetLink.getHRef(), queue, requestFactory);
    }
}
