package com.sky.core.player.sdk.trackselection

/**
 * Callback to record quality cap changes.
 * These are internal, and so should only be used where appropriate.
 */
internal interface CapSelectorListener {
    /**
     * Called when a quality cap has been updated.
     *
     * @param cap the new cap (null means it has been reset)
     * @param origin source of the cap
     */
    fun onCapChanged(cap: QualityCap?, origin: InternalQualityCapType)

    /**
     * Notifies potential layers sensitive to detecting changes in quality cap state.
     *
     * @param oldState the previous state (if there is one)
     * @param newState the latest state
     */
    fun onMaxQualityChanged(oldState: QualityCapConfiguration?, newState: QualityCapConfiguration)
}
