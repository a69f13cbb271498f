/*
 * Builds a Volley cache entry from a response's body, ETag header and Date header, tagged with the
 * prune priority given at construction.
 */
package com.welravel.skystore.comms.caching;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.PrunePriority;

import java.util.Map;

public class ServerCacheStrategy implements CacheStrategy {

    private final PrunePriority prunePriority;

    public ServerCacheStrategy(PrunePriority prunePriority) {
        this.prunePriority = prunePriority;
    }

    @Override
    public Cache.Entry cacheEntryFor(NetworkResponse response) {
        Map<String, String> responseHeaders = response.headers;

        String dateHeader = responseHeaders.get("Date");
        // A response without a Date header gets a serverDate of 0.
        long serverDate = dateHeader != null ? HttpHeaderParser.parseDateAsEpoch(dateHeader) : 0;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = responseHeaders.get("ETag");
        // Both TTLs are zero, so the entry is already expired when stored and is never served as
        // fresh; its stored ETag lets Volley revalidate it with a conditional request.
        entry.softTtl = 0;
        entry.ttl = 0;
        entry.serverDate = serverDate;
        entry.responseHeaders = responseHeaders;
        entry.prunePriority = prunePriority;
        return entry;
    }

}
