/*
 * Models an ad break as mutable fields plus lists of ads and tracking events. It derives a coarse
 * position and a millisecond offset from the textual timeOffset. Both are getters recomputed on
 * every read, so assigning timeOffset changes them at once.
 */
package com.sky.core.player.addon.common.metadata

import ads.AdPosition
import com.sky.core.player.addon.common.internal.util.parseDuration
import strings.StringDecoder

/**
 * Represents a logical ad break section with one or multiples ads.
 */
data class AdBreak(
    var breakId: String? = null,
    var breakType: String? = null,
    var timeOffset: String = StringDecoder.decode(14723),
    var allowMultipleAds: Boolean = true,
    var followRedirects: Boolean? = null,
    var sourceId: String? = null,
    val ads: MutableList<Ad> = mutableListOf(),
    var adUri: String? = null,
    var trackingList: MutableList<TrackingEvent> = mutableListOf(),
) {
    /**
     * Only two exact offset strings select pre-roll or post-roll. Every other value, including
     * malformed text, is treated as mid-roll.
     */
    val breakPosition get() = when (timeOffset) {
        StringDecoder.decode(14729) -> AdPosition.PreRoll
        StringDecoder.decode(14730) -> AdPosition.PostRoll
        else -> AdPosition.MidRoll
    }

    // The start and end cue points map to 0 and Long.MAX_VALUE; any other offset is parsed as a duration.
    val timeOffsetMillis
        get() = when (timeOffset) {
            StringDecoder.decode(14740) -> DEFAULT_DURATION
            // Any offset matching neither cue goes to parseDuration, whose handling of malformed
            // text decides the result.
            StringDecoder.decode(14741) -> Long.MAX_VALUE
            else -> timeOffset.parseDuration()
        }

    /**
     * Lists every constructor field in declaration order; the ads and tracking lists print through
     * their own toString.
     */
    override fun toString(): String = StringBuilder()
        .append(StringDecoder.decode(14731)).append(breakId)
        .append(StringDecoder.decode(14732)).append(breakType)
        .append(StringDecoder.decode(14733)).append(timeOffset)
        .append(StringDecoder.decode(14734)).append(allowMultipleAds)
        .append(StringDecoder.decode(14735)).append(followRedirects)
        .append(StringDecoder.decode(14736)).append(sourceId)
        .append(StringDecoder.decode(14737)).append(ads)
        .append(StringDecoder.decode(14738)).append(adUri)
        .append(StringDecoder.decode(14739)).append(trackingList)
        .append(")")
        .toString()

    companion object {
        // The millisecond offset returned for the start cue.
        const val DEFAULT_DURATION: Long = 0L
    }
}
