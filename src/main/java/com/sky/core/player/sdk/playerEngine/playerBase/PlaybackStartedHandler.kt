package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.LoadCompletedEvent
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener

/**
 *  Reports loaded video media to the metrics listener.
 */
internal class PlaybackStartedHandler(
    private val metricsListener: PlaybackMetricsListener,
) : (LoadCompletedEvent) -> Unit {

    /**
     * Events that fail either check are dropped, and nothing is reported for them.
     */
    override fun invoke(event: LoadCompletedEvent) {
        // 1: media data type, 2: video track type
        if (event.mediaLoadData.dataType == 1 && event.mediaLoadData.trackType == 2) {
            // When the track format is null, videoQuality is null, but onBytesLoaded is still called.
            val videoQuality = event.mediaLoadData.trackFormat?.run {
                // Falls back through the two string values, then the numeric value.
                id ?: label ?: bitrate.toString()
            }
            metricsListener.onBytesLoaded(videoQuality, event.loadEventInfo.uri, event.loadEventInfo.bytesLoaded)
        }
    }
}
