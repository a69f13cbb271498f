package com.comcast.helio.api.player

import androidx.media3.common.A_2

/**
 * Non-adaptive policy with no adaptive config. Required bandwidth comes from the bitrate and the
 * fixed fraction.
 */
class BandwidthFractionEstimator constructor(
    private val adaptiveTrackSelectionBandwidthFraction: Float
) : AdaptationPolicy {

    override val isAdaptive: Boolean
        get() = false

    override val adaptiveConfig: A_2.g_2?
        get() = null

    override fun getRequiredBandwidth(bitrate: Int): Long {
        return PlayerConfig.bitrateToBandwidth(
            bitrate,
            adaptiveTrackSelectionBandwidthFraction
        )
    }

}
