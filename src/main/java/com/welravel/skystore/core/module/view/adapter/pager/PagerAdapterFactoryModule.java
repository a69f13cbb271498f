/*
 * Hands out a single BrowsePagerAdapterFactory, created on first request and cached in a static
 * field for the life of the process.
 */
package com.welravel.skystore.core.module.view.adapter.pager;

import com.welravel.skystore.core.view.adapter.pager.BrowsePagerAdapterFactory;
import com.welravel.skystore.core.view.adapter.pager.PagerAdapterFactory;

public class PagerAdapterFactoryModule {
    private static BrowsePagerAdapterFactory browsePagerAdapterFactory;

    /**
     * Synchronized so that two threads calling this for the first time cannot each build a
     * factory, and every caller gets the same instance.
     */
    public static synchronized PagerAdapterFactory browsePagerAdapterFactory() {
        if (browsePagerAdapterFactory == null) {
            browsePagerAdapterFactory = new BrowsePagerAdapterFactory();
        }
        return browsePagerAdapterFactory;
    }
}
