/*
 * Configures the Uri.Builder used by InitiateDownloadAction's buildUrl call. It wraps the builder
 * with the manager's URL builder factory and turns on low latency, secure and offline modes.
 */
package com.sky.core.player.sdk.downloads

import android.net.Uri
import com.sky.core.player.sdk.util.UrlOptions

internal class UriBuilderAction(private val manager: DownloadManagerImpl) : Function1<Uri.Builder, Unit> {

    /**
     * The factory result is cast to UrlOptions; any other type throws ClassCastException.
     */
    override fun invoke(builder: Uri.Builder) {
        (DownloadManagerImpl.getUrlBuilderFactoryOf(manager).invoke(builder) as UrlOptions)
            .enableLowLatency()
            .enableSecureMode()
            .enableOfflineMode()
    }
}
