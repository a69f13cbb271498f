package com.comcast.helio.controllers

import player2.PlaybackControls

/***
 * A base, immutable [PlaybackController] implementation, that routes execution directly through to
 * the given [PlaybackControls].
 */
internal class BasePlaybackController(private val player: PlaybackControls) :
    PlaybackController {

    override fun play() = player.run { prepare() }

    override fun pause() = player.pause()

    override fun stop() = player.stop()

    /**
     * exact is forwarded unchanged, including null, so PlaybackControls decides seek precision.
     */
    override fun seekTo(timeMs: Long, exact: Boolean?) = player.seekTo(timeMs, exact)
}
