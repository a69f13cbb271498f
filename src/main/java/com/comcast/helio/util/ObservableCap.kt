package com.comcast.helio.util

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

/**
 * A track cap that the player's track selectors register with while they live, so that a change
 * of the cap reaches each of them.
 */
interface ObservableCap {
    fun register(trackSelector: DefaultTrackSelector)
    fun unregister(trackSelector: DefaultTrackSelector)
}
