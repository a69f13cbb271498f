/*
 * Supplies a speed control and a live playback speed estimator on demand.
 */
package com.comcast.helio.api.player

import androidx.media3.exoplayer.LivePlaybackSpeedControl
import androidx.media3.exoplayer.q0_2

interface PlayerSuppliers {
    fun createSpeedControl(): q0_2
    fun createEstimator(): LivePlaybackSpeedControl
}
