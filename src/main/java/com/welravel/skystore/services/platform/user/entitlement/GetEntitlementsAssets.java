package com.welravel.skystore.services.platform.user.entitlement;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>Represents an end-to end GET of the user's entitlements assets details</p>
 */
public class GetEntitlementsAssets implements AsyncTransaction<EntitlementAssetsDto> {

    /**
     * Not set by the constructor and not final: it stays null until setEndpoint is called, so set
     * it before every first execute.
     */
    private String endpoint;

    private final RequestQueue requestQueue;

    private final GetRequestFactory<EntitlementAssetsDto> requestFactory;

    /**
     * Defaults to false, so a cached response is only allowed after setUseCache(true) has been
     * called before execute.
     */
    private boolean useCache = false;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Desired ctor.
     * @param requestQueue queue for requests.
     * @param requestFactory factory to make request with.
     */
    public GetEntitlementsAssets(final RequestQueue requestQueue,
                                 final GetRequestFactory<EntitlementAssetsDto> requestFactory) {
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * <p>Gets the relevant request factory for this REST service.</p>
     *
     * @param mapper A configured ObjectMapper instance.
     * @param headerProvider The provider for http headers used in the request.
     * @param cacheStrategy The cache strategy used for the request.
     * @return A factory used to create this rest request.
     */
    public static GetRequestFactory<EntitlementAssetsDto> getEntitlementsAssetsRequestFactory(
            final ObjectMapper mapper,
            final HeaderProvider headerProvider,
            final CacheStrategy cacheStrategy) {
        // The DTO class given here ties the factory to this service's response type; the cache
        // strategy is passed through unchanged.
        return new SkyGetRequestFactory<EntitlementAssetsDto>(
                mapper, EntitlementAssetsDto.class, headerProvider, cacheStrategy);
    }

    // inherit doc
    @Override
    public void execute(final SuccessCallback<EntitlementAssetsDto> callback, final ErrorCallback errorCallback) {
        // The endpoint and useCache are read when execute runs, so changing them affects only
        // requests made afterwards. A request already queued keeps the values it was built with.
        final Request<EntitlementAssetsDto> request = this.requestFactory.createRequest(this.endpoint,
                new Response.Listener<EntitlementAssetsDto>() {
                    public void onResponse(final EntitlementAssetsDto response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(final VolleyError error) {
                        errorCallback.onError(error);
                    }
                });
        request.setShouldReturnCache(useCache);

        this.requestQueue.add(request);
    }

}
