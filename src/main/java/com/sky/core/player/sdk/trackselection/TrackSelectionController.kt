package com.sky.core.player.sdk.trackselection

/**
 * Used to select tracks for playback.
 */
internal interface TrackSelectionController {

    /**
     * Set the video quality cap for track selection.
     *
     * @param cap The cap to apply. Null to reset the track selection to default.
     * @param origin The user facing cap [type][InternalQualityCapType] to be used.
     */
    fun setVideoQualityCap(cap: QualityCap?, origin: InternalQualityCapType)

    /**
     * Add a listener for getting updated on track selection changes.
     *
     * @param listener The listener to add.
     */
    fun addListener(listener: CapSelectorListener)

    /**
     * Returns whether this track selector is currently active, and allows running track selections.
     */
    fun isActive(): Boolean

    /**
     * Reset the stored cap to its original state.
     */
    fun reset()
}
