/*
 * Turns a network response into a Volley cache entry; an implementation may return null instead.
 */
package com.welravel.skystore.comms.caching;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

public interface CacheStrategy {
    Cache.Entry cacheEntryFor(NetworkResponse networkResponse);
}
