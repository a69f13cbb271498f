/*
 * Tells a listener that playback paused; invoke simply delegates to clearPlayback.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal object StopAction : (PlayerEventListener) -> Unit { fun clearPlayback(it: PlayerEventListener) { it.onPlaybackPaused() }; override fun invoke(it: PlayerEventListener) = clearPlayback(it) }
