/*
 * Volume controller that forwards volume writes and reads straight to the wrapped player controls.
 */
package com.comcast.helio.controllers

import player2.PlaybackControls

internal class VolumeControls(private val player: PlaybackControls) : VolumeController {
    override fun setVolume(value: Float) = player.setVolume(value)

    override val volume: Float get() = player.volume
}
