// Stand-in for the DRM agent library's MediaCache, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.cache;

import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.DRMCacheState;
import com.lannebex.drmagent.DRMContent;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's HTTP cache, kept in memory, one request at a time per key; and the contents that the
 * download manager writes into the cache's folder, each in a file of its cache key: what was asked
 * for and its state.
 */
public final class MediaCache {
    public static boolean cacheEnabled;
    public static String cachePath;
    public static boolean cacheFlag;
    private static final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();
    private static final Set<String> busy = ConcurrentHashMap.newKeySet();
    private static final Map<File, Content> contents = new ConcurrentHashMap<>();

    private static final class Content {
        final DRMContent.DownloadAndPlayRequest request;
        volatile DRMCacheState state = DRMCacheState.PARTIAL;

        Content(DRMContent.DownloadAndPlayRequest request) {
            this.request = request;
        }
    }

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
        return entries.containsKey(key) || contents.containsKey(contentFile(key));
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

    /** The file in the cache's folder that a content's media are written into. */
    public static File contentFile(String key) {
        return new File(cachePath, Integer.toHexString(key.hashCode()));
    }

    /** Keeps the content that the download manager writes into file, PARTIAL until setState. */
    public static void write(File file, DRMContent.DownloadAndPlayRequest request) {
        contents.put(file, new Content(request));
    }

    public static void setState(File file, DRMCacheState state) {
        final Content content = contents.get(file);
        if (content != null) content.state = state;
    }

    public static DRMCacheState getState(String key) {
        final Content content = contents.get(contentFile(key));
        return content != null ? content.state : DRMCacheState.NONE;
    }

    /** A content's cache: its tracks as asked for, and its size, the bytes of its file so far. */
    public static DRMCacheInfo readCacheInfo(String key) {
        final File file = contentFile(key);
        final Content content = contents.get(file);
        if (content == null) return null;
        return new DRMCacheInfo(URI.create(key), file.getPath(), content.state, content.request.mVideoQualityLevel,
                content.request.mAudioTracks, content.request.mSubtitleTracks, 0, 0, 0, file.lastModified(),
                path -> new File(path).length());
    }

    public static boolean checkIntegrity(String key, boolean allHeaders) {
        return isCached(key);
    }

    public static void clearCache(String key, boolean all) {
        entries.keySet().removeIf(k -> k.contains(key));
        if (contents.remove(contentFile(key)) != null) contentFile(key).delete();
    }

    public static void clear() {
        entries.clear();
        for (File file : contents.keySet()) file.delete();
        contents.clear();
    }
}
