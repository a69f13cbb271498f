/*
 * A SessionEventListener whose overridden callbacks each return at once, ignoring their arguments.
 */
package com.sky.core.player.sdk.sessionController

/**
 * [SessionEventListener] that ignores the callbacks it overrides; the others keep the interface's defaults.
 */
internal class NoOpSessionListener : SessionEventListener {
    override fun onStarted() {}
    override fun onReady() {}
    override fun onPlayoutEnded() {}
    override fun onPlaybackSpeedChanged(newSpeed: Long, newFrameRate: Float) {}
    override fun onStalled() {}
    override fun onPlaybackStopped() {}
    override fun onPaused() {}
    override fun onBuffering() {}
    override fun frameRateChanged(fps: Float) {}
    override fun onEndOfEventMarkerReceived(timeMs: Long) {}
    override fun onLoaded(targetTimeMs: Long) {}
    override fun onSeek(positionMs: Long) {}
    override fun onTimeUpdated(positionMs: Long) {}
    /**
     * Declared without override, so it is not an interface member: calls made through a
     * SessionEventListener reference never reach it.
     */
    fun onDurationChanged(durationMs: Long) {}
    override fun onBitrateChanged(bitrate: Int) {}
    override fun onFramesDropped(count: Int) {}
    override fun onVolumeChanged(volume: Int) {}
    /**
     * Also without override, so it is reachable only through a NoOpSessionListener reference.
     */
    fun onBufferingProgress(percent: Int) {}
    /**
     * Like the two above, a member of this class alone with an empty body.
     */
    fun onPlaybackStateChanged(state: Int) {}
}
