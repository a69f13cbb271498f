package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.util.Util
import com.comcast.helio.subscription.TimeToFirstByte
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener

/**
 * Forwards each TimeToFirstByte message to the listener's onTtfbReceived callback.
 */
class SessionIndexReporter(private val listener: PlaybackMetricsListener) : (TimeToFirstByte) -> Unit {
    override fun invoke(message: TimeToFirstByte) {
        // The Util.usToMs result is narrowed with toInt, so it must fit an Int.
        listener.onTtfbReceived(Util.usToMs(message.estimatedTtfbUs).toInt())
    }
}
