package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.m0_2

class EventApplier(private val thumbnailSheet: m0_2) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        // The m0_2 object is passed on unchanged, not unpacked.
        listener.onThumbnailDataReceived(thumbnailSheet)
    }
}
