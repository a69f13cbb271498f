package com.welravel.skystore.services.platform.user.pin;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.user.pin.AdultPinDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>Get the reference adult-pin for the given user from the platform.</p>
 */
public class GetAdultPin extends PlatformGetTransaction<AdultPinDto> {

    /**
     * <p>Gets the relevant request factory for this REST service.</p>
     *
     * @param mapper A configured ObjectMapper instance.
     * @param headerProvider The provider for http headers used in the request.
     * @param cacheStrategy The cache strategy used for the request.
     * @return A factory used to create this rest request.
     */
    public static GetRequestFactory<AdultPinDto> getGetAdultPinRequestFactory(
            final ObjectMapper mapper,
            final HeaderProvider headerProvider,
            final CacheStrategy cacheStrategy) {
        // The DTO class given here ties the factory to the adult pin response type. The cache
        // strategy passed in decides how this pin may be cached.
        return new SkyGetRequestFactory<AdultPinDto>(mapper, AdultPinDto.class, headerProvider, cacheStrategy);
    }

    /**
     * Desired ctor.
     *
     * @param endpoint The endpoint this transaction should do a GET against.
     * @param queue queue for requests.
     * @param requestFactory factory that creates the request.
     */
    public GetAdultPin(final String endpoint,
                                 final RequestQueue queue,
                                 final GetRequestFactory<AdultPinDto> requestFactory) {
        // The endpoint is used exactly as given; request building and sending are left to
        // PlatformGetTransaction.
        super(endpoint, queue, requestFactory);
    }
}
