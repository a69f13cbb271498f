package com.sky.core.player.sdk.cvcue

/**
 * A cue that is scheduled through a trigger between [startTime] and [endTime].
 */
data class CvCue(
    val id: String,
    val type: CvCueType,
    val startTime: Long,
    val endTime: Long,
    val data: Any?,
    val persistent: Boolean,
    val timeTolerance: Long
)
