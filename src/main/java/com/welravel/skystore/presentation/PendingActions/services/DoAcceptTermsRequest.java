/*
 * Sends an accept-terms-and-conditions request by delegating to AcceptTermsAndConditions. It hands
 * that class the shared request queue, JSON mapper and authenticated header provider, which it
 * takes from their modules when the object is created. The endpoint and parameter map are fixed at
 * construction. Each execute call builds a fresh AcceptTermsAndConditions and forwards its result
 * or error to the caller's callbacks unchanged.
 */
package com.welravel.skystore.presentation.PendingActions.services;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.services.platform.user.termsAndConditions.AcceptTermsAndConditions;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class DoAcceptTermsRequest implements AsyncTransaction<ResponseDtoBase> {

    private final String endpoint;
    private final Map<String, Object> params;
    /**
     * These three come from module accessors when the instance is created rather than being passed
     * in, so each instance keeps whatever the modules returned at that moment.
     */
    private final RequestQueue requestQueue = RequestQueueModule.requestQueue();
    private final ObjectMapper jsonMapper = ObjectMapperModule.objectMapper();
    private final HeaderProvider headerProvider = HeaderProviderModule.authenticatedHeaderProvider();

    public DoAcceptTermsRequest(String endpoint, Map<String, Object> params) {
        this.endpoint = endpoint;
        this.params = params;
    }

    @Override
    public void execute(SuccessCallback<ResponseDtoBase> successCallback, ErrorCallback errorCallback) {
        // A new transaction is built on every call, so repeated execute calls send independent
        // requests with the same endpoint and params.
        new AcceptTermsAndConditions(
            endpoint,
            params,
            requestQueue,
            AcceptTermsAndConditions.getRequestFactory(jsonMapper, headerProvider)
        ).execute(result -> successCallback.onSuccess(result), error -> errorCallback.onError(error));
    }
}
