package com.comcast.helio.player.state

import android.net.Uri
import androidx.media3.common.C
import com.comcast.helio.ads.Ad
import com.comcast.helio.ads.AdBreak

/**
 * Responsible for maintaining the current state of linear ads and providing access to ad information by simple indexing.
 * Stricter non-nullity can be checked at relevant use-sites.
 */
internal class LinearAdStateManager {
    /**
     * Null means there is no ad break, and every accessor then returns null or an empty list.
     */
    private var adBreak: AdBreak? = null

    /**
     * Ad position: the ad break's start time plus the durations of all previous ads.
     *
     * @param index ad index
     * @param durationUs period duration in microseconds
     */
    fun getAdPositionMs(index: Int, durationUs: Long): Long? = getAdAt(index, durationUs)?.run {
        // With no ad break, the start falls back to 0.
        val adBreakStartTimeMs = adBreak?.nonZeroStartTimeUs ?: 0L
        // Only ads before index are summed. For example, with durations 15, 30 and 20 and index 2,
        // the result is 45. The sum goes through Double and is truncated to Long.
        val prevAdsDuration = adBreak?.adsList.orEmpty().filterIndexed { idx, _ -> idx < index }.sumOf { it.durationUs.toDouble() }.toLong()
        (adBreakStartTimeMs + prevAdsDuration) / 1000
    }
    /**
     * Ad break id
     */
    fun getAdBreakId(): String? = adBreak?.adBreakIdValue

    /**
     * Human readable ad break name
     */
    fun getAdBreakName(): String? = adBreak?.signal

    /**
     * Ad break duration in ms
     */
    fun getAdBreakDurationMs(): Long? = adBreak?.let { it.adsList.orEmpty().sumOf { ad -> ad.durationUs.toDouble() }.toLong() / 1000 }

    /**
     * [Ad] instance corresponding to the argument [index] or null if the index is out of bounds
     * or the duration is unset.
     */
    fun getAdAt(index: Int, durationUs: Long): Ad? = adBreak?.adsList.let { adsList ->
        if (adsList == null || index >= adsList.size || durationUs == C.TIME_UNSET)
            // The index must not be negative, because only the upper bound is checked here.
            null
        else
            adsList[index]
    }

    /**
     * Whether or not there is an ad break currently active
     */
    fun hasAdBreak(): Boolean {
        return adBreak != null
    }

    /**
     * List of ad (bumper) URIs or empty if no ad break or if there are no ads
     */
    fun getAdUris(): List<Uri> = adBreak?.adsList?.map { ad -> Uri.parse(ad.playbackUrl) }.orEmpty()

    /**
     * Clear any in-progress or scheduled ad break.
     */
    fun clearAdBreak() {
        this.adBreak = null
    }

    fun setAdBreak(adBreak: AdBreak) {
        // Any current break is replaced, not merged.
        this.adBreak = adBreak
    }

}
