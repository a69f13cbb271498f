package com.sky.core.player.sdk.trackselection

import com.sky.core.player.sdk.trackselection.QualityCap.BitrateCap
import com.sky.core.player.sdk.trackselection.QualityCap.ResolutionCap

/**
 * The effective resolution and/or bitrate caps, each with its source.
 */
internal data class QualityCapConfiguration(
    val maxBitrate: Pair<InternalQualityCapType, BitrateCap>?,
    val maxResolution: Pair<InternalQualityCapType, ResolutionCap>?,
    val clearBuffer: Boolean,
)
