/*
 * Configures a generic platform GET transaction for pending actions. The static method builds a
 * request factory that maps responses to PendingActionsDto, using the given JSON mapper, header
 * provider and cache strategy. The constructor only hands the URL, queue and that factory to
 * PlatformGetTransaction. Callers invoke the execute method inherited from that class.
 */
package com.welravel.skystore.presentation.PendingActions.services;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.PendingActionsDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetPendingActions extends PlatformGetTransaction<PendingActionsDto> {

    public static GetRequestFactory<PendingActionsDto> getPendingActionsRequestFactory(
        ObjectMapper jsonMapper,
        HeaderProvider headerProvider,
        CacheStrategy cacheStrategy
        ) {
        return new SkyGetRequestFactory<>(jsonMapper, PendingActionsDto.class, headerProvider, cacheStrategy);
    }

    public GetPendingActions(
        String url,
        RequestQueue requestQueue,
        GetRequestFactory<PendingActionsDto> requestFactory
    ) {
        super(url, requestQueue, requestFactory);
    }

}
