package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * @param data    The data contained within this cache entry, if any.
 * @param expiry  Entry expiry.
 * @param headers The headers for this entry.
 */
public final class CacheEntry {
    private final InputStream data;
    private final CacheExpiry expiry;
    private final Map<String, String> headers;

    /**
     * Creates a new cache entry
     *
     * @param data    The data to be cached
     * @param expiry  When the entry expires
     * @param headers Any headers to be cached
     */
    public CacheEntry(@NonNull final InputStream data,
                      @NonNull final CacheExpiry expiry,
                      @Nullable Map<String, String> headers) {
        // The stream is stored as given, not copied. Reading it through getData consumes it for
        // every later reader.
        this.data = data;
        this.expiry = expiry;
        // The headers are copied, so later changes to the caller's map do not affect this entry.
        // Null becomes an empty map, so getHeaders never returns null.
        this.headers = (null == headers ? new HashMap<>() : new HashMap<>(headers));

    }

    /**
     * @return An {@link InputStream} of the cached data
     */
    @NonNull
    public InputStream getData() {
        return data;
    }

    /**
     * @return When the entry will expire
     */
    @NonNull
    public CacheExpiry getExpiry() {
        return expiry;
    }

    /**
     * @return Any attached headers
     */
    @Nullable
    public Map<String, String> getHeaders() {
        // This returns the entry's own map, so changes made through it alter the entry.
        return headers;
    }
}
