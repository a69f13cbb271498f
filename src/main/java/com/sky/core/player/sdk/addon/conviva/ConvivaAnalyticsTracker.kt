/*
 * Declares the calls a Conviva analytics session must accept, covering session lifecycle, player
 * state, position, bitrate, ad breaks, errors and metadata. After an audio track change, a
 * buffering state calls updatePosition and then setPlaybackPosition with a stored position.
 */
package com.sky.core.player.sdk.addon.conviva

import ads3.AdBreakData

/**
 * Interface for Conviva Analytics Sessions
 */
internal interface ConvivaAnalyticsTracker {
    fun initialize()
    fun startSession()
    fun endSession()
    fun setPlayerState(playerState: String)
    fun reportDroppedFrames(droppedFrames: Int)
    fun startPlayback()
    /**
     * Takes a function rather than a map, so implementations can read current metrics each time
     * they call it.
     */
    fun setPlayerMetricsProvider(provider: () -> Map<String, Any>)
    fun setMetadata(key: String, value: Any?)
    fun reportAdBreakStart(adBreakData: AdBreakData)
    fun reportAdBreak(adBreakData: AdBreakData)
    fun reportAdEnd()
    fun reportAdSkipped()
    fun reportPlaybackResumed()
    fun sendCustomEvent(name: String, data: Map<String, Any?>)
    fun setPlaybackPosition(positionMillis: Long)
    fun reportPlaybackPaused()
    /**
     * data defaults to an empty map, so callers may pass only a message.
     */
    fun reportError(message: String, data: Map<String, Any?> = emptyMap())
    fun setPlayerInfo(info: Map<String, Any>)
    fun release()
    fun reportPlayerError(message: String, fatal: Boolean)
    fun setAdConfig(adConfigData: Map<String, Any>)

    fun sendEvent(name: String, data: Map<String, Any?>)
    fun setContentInfo(info: Map<String, Any?>)
    fun updatePosition(positionMillis: Long)
    fun initializeContentInfo(info: Map<String, Any?>)
    fun reportAdStart(adData: Map<String, Any?>)
    fun reportAdProgress(data: Map<String, Any?>)
    fun setBitrate(toKbps: Int)
}
