/*
 * Wraps a CvCue, exposing its timing, type, id and persistence, and records whether it was
 * switched on or off. timeRange converts to milliseconds; start and end return the cue's raw
 * times.
 */
package com.sky.core.player.sdk.cvcue

import com.sky.core.player.sdk.util.secondsToMillis

internal class CvCueHandler(
    internal val cvCue: CvCue
) {
    internal val timeRange: LongRange
        get() = cvCue.startTime.secondsToMillis()..cvCue.endTime.secondsToMillis()

    internal val end: Long
        get() = cvCue.endTime

    internal val isActive: Boolean
        get() = active

    internal val isInactive: Boolean
        get() = inactive

    internal val type: CvCueType
        get() = cvCue.type

    internal val label: String
        get() = cvCue.id

    internal val start: Long
        get() = cvCue.startTime

    internal val isLive: Boolean
        get() = cvCue.persistent

    /**
     * Both flags start false, so before setActive is called the cue is neither active nor
     * inactive; afterwards exactly one of them is true.
     */
    private var active = false

    private var inactive = false

    internal fun setActive(isActive: Boolean) {
        if (isActive) {
            active = true
            inactive = false
        } else {
            active = false
            inactive = true
        }
    }
}
