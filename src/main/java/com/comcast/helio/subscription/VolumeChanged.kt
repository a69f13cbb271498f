package com.comcast.helio.subscription

/**
 * The volume has changed.
 */
data class VolumeChanged (var volume: Float): Event()
