/*
 * Converts a stored download into a download item through the manager, then reports it to the
 * given listener as added.
 */
package com.sky.core.player.sdk.downloads

import androidx.media3.exoplayer.offline.Download

@Suppress("MemberVisibilityCanBePrivate")
internal class OfflineLicenseHandlerCoroutine internal constructor(
    private val listener: DownloadEventListener,
    private val manager: DownloadManagerImpl,
    private val download: Download,
) {
    suspend operator fun invoke() {
        listener.onDownloadAdded(manager.toDownloadItemFor(download))
    }
}
