package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData

// Bound reference to the engine item's ad break error handler.
internal class HandleAdBreakErrorFunction(private val receiver: Any?) : Function2<AdBreakData, Exception, Unit> {
    /**
     * Receiver must be a non-null PlayerEngineItemImpl, or the cast throws.
     */
    override fun invoke(adBreak: AdBreakData, error: Exception) {
        (receiver as PlayerEngineItemImpl).handleAdBreakError(adBreak, error)
    }
}
