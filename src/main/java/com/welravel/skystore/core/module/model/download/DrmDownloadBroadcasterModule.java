/*
 * Exposes one eagerly created service broadcaster through two narrower interfaces, so the code
 * that sends download events and the code that observes them share one object.
 */
package com.welravel.skystore.core.module.model.download;

import com.welravel.skystore.core.model.download.DrmDownloadBroadcaster;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.DrmDownloadServiceBroadcaster;

public class DrmDownloadBroadcasterModule {

    /**
     * Created when the class loads, so both accessors return this identical instance without any
     * locking.
     */
    private static final DrmDownloadServiceBroadcaster downloaderBroadcaster = new DrmDownloadServiceBroadcaster();

    public static DrmDownloadBroadcaster drmDownloadBroadcaster() {
        return downloaderBroadcaster;
    }

    public static DrmDownloadObservable drmDownloadObservable() {
        return downloaderBroadcaster;
    }
}
