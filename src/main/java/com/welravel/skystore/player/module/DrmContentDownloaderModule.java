/*
 * Builds a new AsyncDrmContentDownloader for each call from the DRM agent wrapper and a Handler
 * bound to the main thread's looper.
 */
package com.welravel.skystore.player.module;

import com.welravel.skystore.player.drm.AsyncDrmContentDownloader;
import com.welravel.skystore.player.drm.DrmContentDownloader;

public class DrmContentDownloaderModule {
    public static DrmContentDownloader drmContentDownloader() {
        return new AsyncDrmContentDownloader(
                DrmAgentWrapperModule.drmAgentWrapper(), HandlerModule.mainThreadHandler()
        );
    }
}
