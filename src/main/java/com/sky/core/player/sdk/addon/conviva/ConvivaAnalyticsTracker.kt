package com.sky.core.player.sdk.addon.conviva

import ads3.AdBreakData

/**
 * Interface for Conviva Analytics Sessions
 */
internal interface ConvivaAnalyticsTracker {
    fun startSession()
    fun endSession()
    fun setPlayerState(playerState: String)
    fun reportDroppedFrames(droppedFrames: Int)
    fun startPlayback()
    /**
     * Takes a function, so metrics are produced on each call rather than fixed when registered.
     */
    fun setPlayerMetricsProvider(playerMetricsProvider: () -> Map<String, Any?>)
    fun setMetadata(key: String, value: Any?)
    fun reportAdBreakStarted(adBreakData: AdBreakData)
    fun reportAdBreakEnded(adBreakData: AdBreakData)
    fun reportAdEnded()
    fun reportAdSkipped()
    fun reportPlaybackResumed()
    fun sendCustomEvent(eventName: String, attributes: Map<String, Any?>)
    fun setPlaybackPosition(positionMillis: Long)
    fun reportPlaybackPaused()
    /**
     * Defaults to no ad data, so callers reporting a non-ad error can omit it.
     */
    fun reportError(errorToReport: String, adData: Map<String, Any?> = emptyMap())
    fun setPlayerInfo(playerInfo: Map<String, Any?>)
    fun release()
    fun reportPlayerError(errorMessage: String, isFatal: Boolean)
    fun setAdConfig(adConfigData: Map<String, Any?>)

    fun sendEvent(eventName: String, attributes: Map<String, Any?>)
    fun setContentInfo(contentInfo: Map<String, Any?>)
    /**
     * The buffering workaround calls this and setPlaybackPosition with the same millisecond
     * position.
     */
    fun updatePosition(positionMillis: Long)
    fun initializeContentInfo(initialContentInfo: Map<String, Any?>)
    fun reportAdStart(adInfo: Map<String, Any?>)
    fun reportAdLoaded(adInfo: Map<String, Any?>)
    fun reportBitrateChange(toKbps: Int)
}
