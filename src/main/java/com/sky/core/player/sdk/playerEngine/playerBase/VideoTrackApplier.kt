package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.FrameRateChanged

/**
 * Captures one FrameRateChanged event so many listeners can receive the same value.
 */
class VideoTrackApplier(private val frameRate: FrameRateChanged) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        listener.onFrameRateChanged(frameRate.fps)
    }
}
