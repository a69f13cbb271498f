package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.p_2
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener

class SubscriptionReporter(private val listener: PlaybackMetricsListener) : (p_2) -> Unit {
    override fun invoke(change: p_2) {
        // Each p_2 change is forwarded at once, with no filtering here.
        listener.onProgress(change.e())
    }
}
