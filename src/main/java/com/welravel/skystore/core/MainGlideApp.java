/*
 * Configures Glide for the whole app: verbose logging only in debug builds and a fixed-size disk
 * cache in internal cache storage.
 */
package com.welravel.skystore.core;

import android.content.Context;
import android.util.Log;

import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

public final class MainGlideApp extends AppGlideModule {

    /**
     * Glide calls this while building its instance, so these options apply to every image request.
     */
    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        /*
         * Verbose Glide logging for debug builds.
         */
        if (EnvironmentHelper.isDebug()) {
            builder.setLogLevel(Log.VERBOSE);
        }

        /*
         * 100 MB internal disk cache.
         */
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 100 * 1024 * 1024));
    }
}
