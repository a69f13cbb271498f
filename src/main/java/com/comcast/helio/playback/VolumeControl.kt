package com.comcast.helio.playback

/**
 * Sets the player's audio volume.
 */
interface VolumeControl {
    /**
     * Default body does nothing, so implementers without volume support need not override it.
     */
    fun setVolume(volume: Float) = Unit
}
