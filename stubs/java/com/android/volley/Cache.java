// Stand-in: the response cache interface of the app's modified Volley, in place of the served Volley
// 1.2.1's Cache (stubs' classes come first on the class path). Written from its callers: the app (get,
// remove, clear, and the modified Volley's contains and Entry.prunePriority, which the app's cache
// strategies set) and what the served DiskBasedCache, NetworkDispatcher, HttpHeaderParser and
// BasicNetwork and this folder's CacheDispatcher use of it.
package com.android.volley;

import com.android.volley.toolbox.PrunePriority;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface Cache {

    /** The entry stored under the key, or null. */
    Entry get(String key);

    void put(String key, Entry entry);

    /** Loads what is stored; the cache dispatcher calls it once, on its own thread. */
    void initialize();

    void remove(String key);

    void clear();

    /** Whether an answer is stored under the key, fresh or not. */
    default boolean contains(String key) {
        return get(key) != null;
    }

    /** A stored answer with what revalidating it needs. */
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** Until this time (ms) the answer may be delivered without asking the server. */
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();
        public List<Header> allResponseHeaders;
        /** Which entries the app lets go first. */
        public PrunePriority prunePriority;

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }
    }
}
