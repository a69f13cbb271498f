/*
 * Fetches pending actions as a PendingActionsDto by delegating to GetPendingActions. The queue,
 * mapper, authenticated header provider and a low-priority cache strategy come from their modules
 * when the instance is created; the caller supplies only the endpoint. Each execute builds a new
 * GetPendingActions with a factory made from those collaborators and forwards the result and any
 * error to the caller's callbacks.
 */
package com.welravel.skystore.presentation.PendingActions.services;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.PendingActionsDto;
import com.welravel.skystore.services.AsyncTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DoPendingActionsRequest implements AsyncTransaction<PendingActionsDto> {

    private final String endpoint;
    private final RequestQueue requestQueue = RequestQueueModule.requestQueue();
    private final ObjectMapper jsonMapper = ObjectMapperModule.objectMapper();
    private final HeaderProvider headerProvider = HeaderProviderModule.authenticatedHeaderProvider();
    /**
     * The PUT and POST transactions in this package switch off cached returns. This GET instead
     * passes a cache strategy into its request factory, so its responses are handled according to
     * that strategy.
     */
    private final CacheStrategy cacheStrategy = CacheStrategyModule.lowPriorityCacheStrategy();

    public DoPendingActionsRequest(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void execute(SuccessCallback<PendingActionsDto> successCallback, ErrorCallback errorCallback) {
        new GetPendingActions(
            endpoint,
            requestQueue,
            GetPendingActions.getPendingActionsRequestFactory(jsonMapper, headerProvider, cacheStrategy)
        ).execute(result -> successCallback.onSuccess(result), error -> errorCallback.onError(error));
    }
}
