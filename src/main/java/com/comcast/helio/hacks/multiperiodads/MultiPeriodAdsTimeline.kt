/*
 * Presents a content timeline in which each period carries its own ad playback state, taken by
 * period index from the list given at construction. When the content timeline leaves the window
 * duration unset, it is filled in from those states.
 */
package com.comcast.helio.hacks.multiperiodads

import androidx.media3.common.AdPlaybackState
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.source.ForwardingTimeline

class MultiPeriodAdsTimeline private constructor(contentTimeline: Timeline) :
    ForwardingTimeline(contentTimeline) {
    private val adPlaybackStates: MutableList<AdPlaybackState> = mutableListOf()

    constructor(contentTimeline: Timeline, helioStates: List<HelioAdPlaybackState>) : this(
        contentTimeline
    ) {
        adPlaybackStates.addAll(helioStates.map { it.state })
    }

    /**
     * Lets the wrapped timeline fill the period first, then sets it again with the same fields but
     * with the ad state at periodIndex. The list therefore needs an entry for every period index
     * that is asked for.
     */
    override fun getPeriod(periodIndex: Int, period: Timeline.Period, setIds: Boolean): Timeline.Period {
        super.getPeriod(periodIndex, period, setIds)
        period.set(
            period.id, period.uid, period.windowIndex,
            period.durationUs, period.positionInWindowUs,
            adPlaybackStates[periodIndex],
            period.isPlaceholder
        )
        return period
    }

    override fun getWindow(
        windowIndex: Int,
        window: Timeline.Window,
        defaultPositionProjectionUs: Long
    ): Timeline.Window {
        val updatedWindow = super.getWindow(windowIndex, window, defaultPositionProjectionUs)
        // Example: states with content durations of 30_000_000 and 60_000_000 give a window of
        // 90_000_000 microseconds.
        if (updatedWindow.durationUs == C.TIME_UNSET) {
            updatedWindow.durationUs = adPlaybackStates.map { it.contentDurationUs }.sum()
        }
        return updatedWindow
    }
}
