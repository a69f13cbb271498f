package com.sky.core.player.sdk.downloads

import androidx.media3.common.k0_2
import errors.DownloadErrorEvent
import com.comcast.helio.offline.OfflineLicense
import com.sky.core.player.sdk.common.downloads.DownloadItem
import kotlinx.coroutines.CoroutineScope

internal class DownloadManagerImpl {

    /**
     * Keyed by license id, so storing a license whose id is already present replaces the earlier
     * one.
     */
    private val offlineLicenses = mutableMapOf<String, OfflineLicense>()

    // Stores the offline license in memory under its id
    private inner class OfflineLicenseSuspendLambda(
        private val license: OfflineLicense
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            offlineLicenses[license.id] = license
        }
    }

    private object ObjectToStringMapper : (k0_2) -> CharSequence {
        override fun invoke(value: k0_2) = value.toString()
    }

    private object DownloadKeyMapper : (DownloadItem) -> Pair<String, DownloadItem> {
        /**
         * Makes the download's content identifier the key of the pair.
         */
        override fun invoke(download: DownloadItem) = download.contentIdentifier to download
    }

    /**
     * This and the two consumers below discard their input and have no effect.
     */
    private object NoOpMessageConsumer : (String) -> Unit {
        override fun invoke(message: String) {}
    }

    private object NoOpItemConsumer : (DownloadErrorEvent) -> Unit {
        override fun invoke(event: DownloadErrorEvent) {}
    }

    private object NoOpStringConsumer : (String) -> Unit {
        override fun invoke(mediaUrl: String) {}
    }
}
