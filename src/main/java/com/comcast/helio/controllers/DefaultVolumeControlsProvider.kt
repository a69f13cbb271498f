package com.comcast.helio.controllers

import player2.PlaybackControls

/***
 * A default, immutable [VolumeControlsProvider] implementation, that returns [VolumeControls]
 * controllers with no custom configuration.
 */
internal class DefaultVolumeControlsProvider : VolumeControlsProvider {

    /**
     * Returns a fresh VolumeControls on every call, bound only to this player.
     */
    override fun create(player: PlaybackControls): VolumeControls {
        return VolumeControls(player)
    }
}
