package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.util.Q_2
import com.comcast.helio.subscription.z_2
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener

/**
 * Forwards each z_2 message to the listener's onTtfbReceived callback.
 */
class SessionIndexReporter(private val listener: PlaybackMetricsListener) : (z_2) -> Unit {
    override fun invoke(message: z_2) {
        // The Q_2.d2 result is narrowed with toInt, so it must fit an Int.
        listener.onTtfbReceived(Q_2.d2(message.e()).toInt())
    }
}
