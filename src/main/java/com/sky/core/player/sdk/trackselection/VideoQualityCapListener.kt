/*
 * Receives quality-cap requests and the changes to the per-dimension cap configuration that
 * follow.
 */
package com.sky.core.player.sdk.trackselection

internal interface VideoQualityCapListener {
    fun onCapChanged(old: QualityCapConfiguration?, newConfig: QualityCapConfiguration)
    fun onCapRequested(cap: QualityCap?, origin: InternalQualityCapType)
}
