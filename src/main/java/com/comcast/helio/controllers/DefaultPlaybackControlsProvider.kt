package com.comcast.helio.controllers

import player2.PlaybackControls

/***
 * A default, immutable [PlaybackControlsProvider] implementation, that returns [BasePlaybackController]
 * controllers with no custom configuration.
 */
internal class DefaultPlaybackControlsProvider : PlaybackControlsProvider {

    /**
     * Each call wraps the given player in a new controller; nothing is cached.
     */
    override fun create(player: PlaybackControls): BasePlaybackController {
        return BasePlaybackController(player)
    }
}
