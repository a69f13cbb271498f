package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.BandwidthFractionChanged
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener

class SubscriptionReporter(private val listener: PlaybackMetricsListener) : (BandwidthFractionChanged) -> Unit {
    override fun invoke(change: BandwidthFractionChanged) {
        // Each bandwidth fraction change is forwarded at once, with no filtering here.
        listener.onProgress(change.bandwidthFraction)
    }
}
