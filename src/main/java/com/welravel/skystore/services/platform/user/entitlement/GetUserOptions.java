package com.welravel.skystore.services.platform.user.entitlement;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.user.entitlement.UserOptionsDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>Represents a end-to-end GET of the user options.</p>
 */
public class GetUserOptions extends PlatformGetTransaction<UserOptionsDto> {

    /**
     * <p>Gets the relevant request factory for this REST service.</p>
     *
     * @param mapper A configured ObjectMapper instance.
     * @param headerProvider The provider for http headers used in the request.
     * @param cacheStrategy The cache strategy used for the request.
     * @return A factory used to create this rest request.
     */
    public static GetRequestFactory<UserOptionsDto> getGetUserOptionsRequestFactory(
            final ObjectMapper mapper,
            final HeaderProvider headerProvider,
            final CacheStrategy cacheStrategy) {
        // The DTO class given here ties the factory to the user options response type. The mapper,
        // headers and cache strategy are passed through unchanged.
        return new SkyGetRequestFactory<UserOptionsDto>(mapper, UserOptionsDto.class, headerProvider, cacheStrategy);
    }

    /**
     * Desired ctor.
     *
     * @param userOptionsLink A {@link HypermediaLink} used to generate an endpoint for this GET to target.
     * @param queue queue for requests.
     * @param requestFactory factory that creates the request.
     */
    public GetUserOptions(
            final HypermediaLink userOptionsLink,
            final RequestQueue queue,
            final GetRequestFactory<UserOptionsDto> requestFactory) {

        // The link is read straight away and only its href is kept, so a null link throws a
        // NullPointerException here.
        this(userOptionsLink.getHRef(), queue, requestFactory);
    }

    /**
     * Desired ctor.
     *
     * @param endpoint The endpoint this transaction should do a GET against.
     * @param queue queue for requests.
     * @param requestFactory factory that creates the request.
     */
    public GetUserOptions(final String endpoint,
                                 final RequestQueue queue,
                                 final GetRequestFactory<UserOptionsDto> requestFactory) {
        // Building, caching and sending the request are all left to PlatformGetTransaction; this
        // class only fixes the response type.
        super(endpoint, queue, requestFactory);
    }
}
