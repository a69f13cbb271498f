/*
 * Static factories for cache strategies. Three of them are ServerCacheStrategy instances that
 * differ only in prune priority, and one returns a null entry for every response.
 */
package com.welravel.skystore.comms.caching;

import com.android.volley.toolbox.PrunePriority;

public class CacheStrategyModule {
    public static CacheStrategy highPriorityCacheStrategy() {
        return new ServerCacheStrategy(PrunePriority.HIGH);
    }
    public static CacheStrategy mediumPriorityCacheStrategy() {
        return new ServerCacheStrategy(PrunePriority.MEDIUM);
    }
    public static CacheStrategy lowPriorityCacheStrategy() {
        return new ServerCacheStrategy(PrunePriority.LOW);
    }
    public static CacheStrategy noCacheStrategy() {
        // The lambda ignores the response entirely, so no entry is produced whatever the headers
        // say.
        return response -> null;
    }
}
