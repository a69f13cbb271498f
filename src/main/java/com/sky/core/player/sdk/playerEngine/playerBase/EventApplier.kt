package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.ThumbnailSheet

class EventApplier(private val thumbnailSheet: ThumbnailSheet) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        // The ThumbnailSheet is passed on unchanged, not unpacked.
        listener.onThumbnailDataReceived(thumbnailSheet)
    }
}
