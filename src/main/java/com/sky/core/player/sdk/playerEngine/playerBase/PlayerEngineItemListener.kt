package com.sky.core.player.sdk.playerEngine.playerBase

/**
 * Engine item events beyond the player's: playback resumed after buffering, a seek started, and a
 * timed-out session.
 */
interface PlayerEngineItemListener {
    fun onPlaybackResumed()

    fun seekStarted(position: Long, seekPositionInMilliseconds: Long)

    fun reportTimeout()
}
