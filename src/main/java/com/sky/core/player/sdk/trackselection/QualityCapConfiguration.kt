package com.sky.core.player.sdk.trackselection

import com.sky.core.player.sdk.trackselection.QualityCap.BitrateCap
import com.sky.core.player.sdk.trackselection.QualityCap.ResolutionCap

/**
 * The effective resolution and/or bitrate caps, each with its source.
 */
internal data class QualityCapConfiguration(
    val bitrateCap: Pair<InternalQualityCapType, BitrateCap>?,
    val resolutionCap: Pair<InternalQualityCapType, ResolutionCap>?,
    val shouldClearBuffer: Boolean,
) {
    /** [bitrateCap] under its other name. */
    val maxBitrate: Pair<InternalQualityCapType, BitrateCap>? get() = bitrateCap

    /** [resolutionCap] under its other name. */
    val maxResolution: Pair<InternalQualityCapType, ResolutionCap>? get() = resolutionCap

    /** [shouldClearBuffer] under its other name. */
    val clearBuffer: Boolean get() = shouldClearBuffer
}
