package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.u0_2

class AdBreakDataApplier(private val volumeChanged: u0_2) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        // This reports the captured u0_2 value as a volume change.
        listener.onVolumeChanged(volumeChanged.e())
    }
}
