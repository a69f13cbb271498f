/*
 * Splits one ad playback state into per-period views. For each PeriodAdOffset, createForPeriods
 * emits a PartialAdPlaybackStateInfo that starts with placeholder groups for the ads in earlier
 * periods. These are followed by the ad groups that fall inside that period, with their start
 * times rebased to the period start. Equality and hashing compare the duration arrays by content
 * rather than by reference.
 */
package com.comcast.helio.hacks.multiperiodads

import com.comcast.helio.ads.insert.areLongArrayListsEqual

internal data class PartialAdPlaybackStateInfo(val startTimesUs: List<Long>, val durationsUs: List<LongArray>, val numberOfEmptyAdGroups: Int) {

    companion object {
        /**
         * adDurations is indexed by ad group, so it needs at least adGroupCount entries. Example:
         * a period of 10000..19999 with one preceding group and ads at 5000 and 12000 yields start
         * times [0, 2000], durations [[1], adDurations[1]] and one empty group.
         */
        fun createForPeriods(adPlaybackState: HelioAdPlaybackState, adDurations: Array<LongArray>, periodAdOffsets: List<PeriodAdOffset>): List<PartialAdPlaybackStateInfo> {
            return periodAdOffsets.map { periodAdOffset ->
                val startTimesUs = mutableListOf<Long>()
                val durationsUs = mutableListOf<LongArray>()

                // Placeholder entries for the ad groups preceding this period
                repeat(periodAdOffset.numberOfPrecedingAdGroups) {
                    startTimesUs += 0L
                    durationsUs += longArrayOf(1L)
                }

                repeat(adPlaybackState.adGroupCount) {
                    val startTimeUs = adPlaybackState.getAdGroupTimesUs()[it]
                    if (startTimeUs in periodAdOffset.periodRangeUs) {
                        startTimesUs += startTimeUs - periodAdOffset.periodRangeUs.first
                        // The array from adDurations is added by reference, not copied.
                        durationsUs += adDurations[it]
                    }
                }

                PartialAdPlaybackStateInfo(
                    startTimesUs,
                    durationsUs,
                    periodAdOffset.numberOfPrecedingAdGroups
                )
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PartialAdPlaybackStateInfo

        if (startTimesUs != other.startTimesUs) return false
        if (!durationsUs.areLongArrayListsEqual(other.durationsUs)) return false
        return numberOfEmptyAdGroups == other.numberOfEmptyAdGroups
    }

    override fun hashCode(): Int {
        var result = startTimesUs.hashCode()
        // Folding contentHashCode over each array lets equal contents give equal hashes, matching
        // the content-based duration check in equals.
        result = durationsUs.fold(result) { acc, longArray -> 31 * acc + longArray.contentHashCode() }
        result = 31 * result + numberOfEmptyAdGroups
        return result
    }
}
