package com.comcast.helio.ads.insert

import androidx.media3.common.util.Util

/**
 * Converts between combined positions, which count ad time as part of the timeline, and content
 * positions plus offsets into ad groups.
 */
internal class AdPositionCalculator {

    /**
     * -1 means the total has not been computed yet. Once it is 0 or more it is never recomputed,
     * so later ad state changes do not alter it.
     */
    private var cachedDurationUs: Long = -1

    private fun Long?.orZero() = this ?: 0L

    private fun AdPlaybackStateHolder.sumAdDurationUs(index: Int) = this.getAdDurationsUs(index).sumLongArray()

    /**
     * @return the total duration of all ad groups. Computed on the first call and cached afterwards.
     */
    fun getDurationUs(adPlaybackState: AdPlaybackStateHolder) = when {
        cachedDurationUs < 0 -> Util.usToMs(adPlaybackState.totalDurationUs).also { cachedDurationUs = it }
        else -> cachedDurationUs
    }

    /**
     * @return the player's playback position plus the durations of the ads placed before it.
     */
    fun toCombinedPositionUs(
        adPlaybackState: AdPlaybackStateHolder?,
        isPlayingAd: Boolean,
        positionMs: Long,
        contentPositionMs: Long,
        adGroupIndex: Int,
        adIndexInAdGroup: Int
    ): Long {
        // Offset of the current ad within its ad group, plus the position inside that ad.
        val adTimeUs = when {
            isPlayingAd -> when {
                // The player position is added on top of the preceding ads' duration only when it
                // differs from the content position.
                positionMs != contentPositionMs -> Util.usToMs(
                    adPlaybackState?.durationBeforeAd(
                        adGroupIndex,
                        adIndexInAdGroup
                    ).orZero()
                ) + positionMs
                else -> Util.usToMs(adPlaybackState?.durationBeforeAd(adGroupIndex, adIndexInAdGroup).orZero())
            }
            else -> 0L
        }
        // Durations of the ad groups placed before the content position, plus adTimeUs.
        return Util.usToMs(adPlaybackState?.durationOfAdGroupsBefore(Util.msToUs(contentPositionMs)).orZero()) + adTimeUs
    }

    /**
     * @return the position the player should seek to for the given combined position.
     */
    fun getAdSeekPosition(combinedPositionUs: Long, adPlaybackState: AdPlaybackStateHolder?): AdSeekPosition {
        // Without an ad state the position passes through unchanged, and -1 marks that no ad group
        // is targeted.
        if (adPlaybackState == null) {
            return AdSeekPosition(combinedPositionUs, -1L, -1)
        }

        // Ad time of the groups already passed. Subtracting it maps the combined position back
        // onto content time.
        var combinedPositionTillAdGroup = 0L

        // Example: a group at 10,000,000 with 5,000,000 of ads. A combined position of 12,000,000
        // seeks 2,000,000 into the group. A combined position of 20,000,000 skips past it and
        // gives content position 15,000,000.
        adPlaybackState.durationsUs.forEachIndexed { index, adGroupTime ->
            if (adGroupTime <= combinedPositionUs - combinedPositionTillAdGroup) {
                val adDuration = adPlaybackState.sumAdDurationUs(index)

                // If this ad group ends after the position, seek into it
                if (adGroupTime + adDuration > combinedPositionUs - combinedPositionTillAdGroup) {
                    // An ad group placed at 1 is not offset by its own position
                    val adGroupPositionUs = when (adGroupTime) {
                        1L -> combinedPositionUs - combinedPositionTillAdGroup
                        else -> combinedPositionUs - combinedPositionTillAdGroup - adGroupTime
                    }

                    return AdSeekPosition(
                        seekPositionInContentUs = adGroupTime,
                        seekPositionInAdGroupUs = adGroupPositionUs,
                        adGroupIndex = index
                    )
                } else {
                    combinedPositionTillAdGroup += adDuration
                }
            }
        }

        // Reached when the position falls outside every ad group, so both ad fields are -1.
        return AdSeekPosition(
            seekPositionInContentUs = combinedPositionUs - combinedPositionTillAdGroup,
            seekPositionInAdGroupUs = -1L,
            adGroupIndex = -1
        )
    }
}
