package com.welravel.skystore.core.phenix.module.model.request;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.model.request.TrailerRequestFactory;

/**
 * Request factories of the phenix screens.
 */
public class RequestFactoryModule {

    /** Trailer video options, for anyone (acetrax headers), low cache priority. */
    public static TrailerRequestFactory trailerRequestFactory() {
        return new TrailerRequestFactory(ObjectMapperModule.objectMapper(),
                CacheStrategyModule.lowPriorityCacheStrategy(),
                HeaderProviderModule.acetraxHeaderProvider());
    }
}
