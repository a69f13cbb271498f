package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.VolumeChanged

class AdBreakDataApplier(private val volumeChanged: VolumeChanged) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        // This reports the captured VolumeChanged value as a volume change.
        listener.onVolumeChanged(volumeChanged.volume)
    }
}
