package com.comcast.helio.controllers

/**
 * Playback commands a host may route through its own rules before they reach the player;
 * [PlaybackControlsProvider] supplies one per player. Positions are in milliseconds.
 */
interface PlaybackController {
    fun play()

    fun pause()

    fun stop()

    /**
     * Leaving exact null lets the player choose how precisely to seek.
     */
    fun seekTo(timeMs: Long, exact: Boolean? = null)
}
