package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData

/**
 * Passes a [SeekingStateDispatcher] to [PlayerEngineItemImpl.forEachItem].
 */
internal class SeekDispatchAction(
    private val engine: PlayerEngineItemImpl,
    private val adData: AdData,
    private val adBreakData: AdBreakData
) : () -> Unit by fun() {
    /**
     * Each run builds a new SeekingStateDispatcher bound to the same engine, ad and break, and
     * hands it to forEachItem.
     */
    engine.forEachItem(
        action = SeekingStateDispatcher(engine, adData, adBreakData)
    )
}
