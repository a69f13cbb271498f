/*
 * Builds a new GetRequestSynchronizer on every call from the request queue, the sort-and-filter
 * URL parameter adder and the authentication error handler, so each caller gets its own
 * synchronizer instance.
 */
package com.welravel.skystore.core.module.model.dispatcher;

import com.welravel.skystore.core.model.dispatcher.GetRequestSynchronizer;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.CatalogUrlProviderModule;

public class GetRequestSynchronizerModule {

    public static GetRequestSynchronizer getRequestSynchroniser() {
        return new GetRequestSynchronizer(
                RequestQueueModule.requestQueue(),
                CatalogUrlProviderModule.sortAndFilterUrlParameterAdder(),
                AuthenticationErrorHandlerModule.authenticationErrorHandler());
    }

}
