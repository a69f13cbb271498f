package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.Map;

/**
 * Interface for an item within a cache store.
 */
public interface CacheView {
    /**
     * Gets the data of the underlying record.
     *
     * @return The data of the underlying record.
     */
    @Nullable
    InputStream getData();

    /**
     * @return When this cache entry will expire
     */
    @NonNull
    CacheExpiry getExpiry();

    /**
     * Gets the headers of the underlying record.
     *
     * @return The headers of the underlying record.
     */
    @Nullable
    Map<String, String> getHeaders();
}
