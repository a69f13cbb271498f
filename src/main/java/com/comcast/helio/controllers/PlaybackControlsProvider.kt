package com.comcast.helio.controllers

import player2.PlaybackControls

/**
 * Implementations supply the controller used for playback; the default wraps the player unchanged.
 */
interface PlaybackControlsProvider {

    /***
     * Creates a new [PlaybackController] instance, for custom [PlaybackController] provision.
     *
     * @param player A generic [player]
     *
     * @return A newly constructed [PlaybackController] instance
     */
    fun create(player: PlaybackControls): PlaybackController
}
