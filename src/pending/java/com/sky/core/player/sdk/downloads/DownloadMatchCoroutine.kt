package com.sky.core.player.sdk.downloads

import androidx.media3.exoplayer.offline.Download
import com.comcast.helio.offline.OfflineLicense

/**
 * Matches the license id against a string form of each download's field, so the formats must agree
 * exactly.
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class DownloadMatchCoroutine internal constructor(
    private val manager: DownloadManagerImpl,
    private val offlineLicense: OfflineLicense
) {
    // First stored download whose request matches the license id, or null.
    suspend operator fun invoke(): Download? =
        manager.offlineManager.getDownloads().firstOrNull { download ->
            download.a.X.toString() == offlineLicense.id
        }
}
