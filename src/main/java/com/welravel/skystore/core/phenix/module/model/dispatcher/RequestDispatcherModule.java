/*
 * Builds GET request handlers that send a factory's requests through the app's request queue.
 */
package com.welravel.skystore.core.phenix.module.model.dispatcher;

import com.welravel.skystore.comms.GetRequestHandler;
import com.welravel.skystore.comms.RequestHandler;
import com.welravel.skystore.comms.request.factories.LegacyGetRequestFactory;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;

/**
 * Request handlers over the app's request queue.
 */
public class RequestDispatcherModule {

    /**
     * Each call builds a new handler around the given factory and the queue that
     * RequestQueueModule returns at that moment.
     */
    public static <Dto, Params> RequestHandler<Dto, Params> requestDispatcher(final LegacyGetRequestFactory<Dto, Params> requestFactory) {
        return new GetRequestHandler<>(RequestQueueModule.requestQueue(), requestFactory);
    }
}
