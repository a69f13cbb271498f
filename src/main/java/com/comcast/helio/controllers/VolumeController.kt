package com.comcast.helio.controllers

/**
 * Volume of one player; [VolumeControlsProvider] supplies one per player.
 */
interface VolumeController {
    fun setVolume(value: Float)

    val volume: Float
}
