package com.comcast.helio.controllers

import player2.PlaybackControls

/**
 * Implementations supply the volume controller; the default returns a new VolumeControls per call.
 */
interface VolumeControlsProvider {
    /***
     * Creates a new [VolumeController] instance, for custom [VolumeController] provision.
     *
     * @param player A generic [player]
     *
     * @return A newly constructed [VolumeController] instance
     */
    fun create(player: PlaybackControls): VolumeController
}
