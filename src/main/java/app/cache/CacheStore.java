/*
 * Declares a store of cache records addressed by namespace and key: put writes a CacheEntry, get
 * reads back a nullable CacheView, and put and remove each return a boolean.
 */
package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CacheStore {
    @Nullable
    CacheView get(@NonNull final String namespace,
                  @NonNull final String key);

    boolean put(
            @NonNull final String namespace,
            @NonNull final String key,
            @NonNull final CacheEntry entry);

    boolean remove(
            @NonNull final String namespace,
            @NonNull final String key);
}
