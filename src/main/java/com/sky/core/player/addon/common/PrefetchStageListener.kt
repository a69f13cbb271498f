package com.sky.core.player.addon.common

import ads.tracking.InitialisationState

/**
 * Receives updates of the prefetch stage.
 */
interface PrefetchStageListener {
    /**
     * Called when the prefetch stage changes.
     *
     * @param prefetchStage The new [InitialisationState] of the prefetch.
     */
    fun updatePrefetchStage(prefetchStage: InitialisationState)
}
