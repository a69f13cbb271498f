// Stand-in for the DRM agent library's MediaCache, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.cache;

import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.DRMCacheState;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The agent's HTTP cache, kept in memory, one request at a time per key. */
public final class MediaCache {
    public static boolean cacheEnabled;
    public static String cachePath;
    public static boolean cacheFlag;
    private static final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();
    private static final Set<String> busy = ConcurrentHashMap.newKeySet();

    public static String requestKey(String url, String method, String headers) {
        return method + " " + url + (headers == null ? "" : "\n" + headers);
    }

    public static String getCacheKey(String uri) {
        return uri;
    }

    /** Claims the key for the caller; false while another request holds it. */
    public static boolean isReady(String key) {
        return busy.add(key);
    }

    public static void release(String key) {
        busy.remove(key);
    }

    public static boolean isCached(String key) {
        return entries.containsKey(key);
    }

    public static CacheEntry get(String key) {
        return entries.get(key);
    }

    public static void store(CacheEntry entry) {
        entries.put(entry.key, entry);
    }

    public static CacheEntry createEntry(String key, String method, int code, String headers, int length, byte[] data) {
        return new CacheEntry(key, method, code, headers, Arrays.copyOf(data, length));
    }

    public static CacheEntry createEntry(String key, String method, int code, String headers, int length, ByteBuffer data) {
        final byte[] bytes = new byte[length];
        data.duplicate().get(bytes);
        return new CacheEntry(key, method, code, headers, bytes);
    }

    public static DRMCacheInfo readCacheInfo(String key) {
        final CacheEntry entry = entries.get(key);
        return new DRMCacheInfo(URI.create(key), key, entry != null ? DRMCacheState.COMPLETE : DRMCacheState.NONE,
                null, null, null, 0, 0, 0, 0, null);
    }

    public static boolean checkIntegrity(String key, boolean allHeaders) {
        return isCached(key);
    }

    public static void clearCache(String key, boolean all) {
        entries.keySet().removeIf(k -> k.contains(key));
    }

    public static void clear() {
        entries.clear();
    }
}
