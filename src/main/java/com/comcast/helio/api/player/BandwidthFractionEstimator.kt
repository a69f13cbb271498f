/*
 * Adaptation policy that reports itself as non-adaptive, with no live configuration, and derives
 * required bandwidth from a bitrate and its fixed fraction through PlayerConfig.requiredBandwidth.
 */
package com.comcast.helio.api.player

import androidx.media3.common.MediaItem

class BandwidthFractionEstimator constructor(
    private val adaptiveTrackSelectionBandwidthFraction: Float
) : AdaptationPolicy {

    override val isAdaptive: Boolean
        get() = false

    override fun getAdaptiveConfig(): MediaItem.LiveConfiguration? = null

    override fun getRequiredBandwidth(bitrate: Int): Long {
        return PlayerConfig.requiredBandwidth(
            bitrate,
            adaptiveTrackSelectionBandwidthFraction
        )
    }

}
