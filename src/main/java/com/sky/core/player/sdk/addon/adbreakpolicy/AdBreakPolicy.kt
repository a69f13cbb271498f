package com.sky.core.player.sdk.addon.adbreakpolicy

import ads3.AdBreakData
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.playout.CommonPlaybackType

interface AdBreakPolicy : AddonListener {

    /**
     * Returns the ad breaks that must be played when seeking from [seekStartMs] to [seekEndMS].
     */
    fun getEnforcedBreaksForSeeking(seekStartMs: Long, seekEndMS: Long, adBreaks: List<AdBreakData>): List<AdBreakData>

    /**
     * Returns the ad breaks that must be played when playback starts at [startTimeMS].
     */
    fun getEnforcedBreaksForPlaybackStart(startTimeMS: Long, adBreaks: List<AdBreakData>): List<AdBreakData>

    @Deprecated("""shouldSkipWatchedAdBreaks should be used with playbackType passed as parameter""")
    fun shouldSkipWatchedAdBreaks(): Boolean

    /**
     * Preferred over the deprecated overload because the answer can differ per playback type,
     * whereas the no-argument form must give one answer for every type.
     */
    fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean
}
