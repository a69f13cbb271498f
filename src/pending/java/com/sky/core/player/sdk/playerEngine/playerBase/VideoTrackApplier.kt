package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.r0_2

/**
 * Captures one r0_2 event so many listeners can receive the same value.
 */
class VideoTrackApplier(private val frameRate: r0_2) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        listener.onFrameRateChanged(frameRate.e())
    }
}
