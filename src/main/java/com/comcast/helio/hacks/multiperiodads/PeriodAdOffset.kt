/*
 * Works out, for each period time range, which absolute ad start times belong to it and how many
 * ad groups start before it.
 */
package com.comcast.helio.hacks.multiperiodads

internal data class PeriodAdOffset(val periodRangeUs: LongRange, val numberOfPrecedingAdGroups: Int) {
    companion object {
        /**
         * A period that is not last drops its final value, so a shared boundary belongs only to
         * the next period. Example: ranges 0..10000 and 10000..20000 with ads at 0 and 10000 give
         * 0..9999 with 0 preceding, and 10000..20000 with 1 preceding.
         */
        fun createFromPeriods(periodTimeRanges: List<LongRange>, adGroupStartTimesUs: LongArray): List<PeriodAdOffset> {
            // This is null for an empty list, and an empty list maps to an empty result.
            val finalPeriodTimeRangeUs = periodTimeRanges
                .maxByOrNull { it.last }
                ?.last
            return periodTimeRanges.map { periodRangeUs ->
                val numberOfPrecedingAdGroups = adGroupStartTimesUs.count { it < periodRangeUs.first }
                val normalizedRangeUs = if (finalPeriodTimeRangeUs == periodRangeUs.last) {
                    // last period
                    periodRangeUs
                } else {
                    // any other period
                    periodRangeUs.first until periodRangeUs.last
                }

                PeriodAdOffset(normalizedRangeUs, numberOfPrecedingAdGroups)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeriodAdOffset) return false
        if (periodRangeUs != other.periodRangeUs) return false
        if (numberOfPrecedingAdGroups != other.numberOfPrecedingAdGroups) return false
        return true
    }

    override fun hashCode(): Int {
        var result = periodRangeUs.hashCode()
        result = 31 * result + numberOfPrecedingAdGroups.hashCode()
        return result
    }
}
