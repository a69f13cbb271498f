package ads2

import ads3.AdBreakData
import kotlin.math.abs

/**
 * Removes empty or incomplete [AdBreakData]
 * entries from the break list.
 */
fun List<AdBreakData>.filterNonEmpty(
    onlyFullBreaks: Boolean = true
): List<AdBreakData> =
    filter { br ->
        // Must have a non-zero total duration
        br.totalDuration > 0 &&
                // Must have at least one ad
                br.ads.isNotEmpty() &&
                // Must be a complete ad break
                (!onlyFullBreaks || br.isFull())
    }

/**
 * A break counts as full when its ad durations sum to within 10 of totalDuration. With a total of
 * 30000, a sum of 30010 passes and 30011 fails.
 */
private fun AdBreakData.isFull(): Boolean {
    // Ensure sum of ad durations matches the break's totalDuration
    val sumAdDurations = ads.sumOf { it.duration }
    val durationsMatch = abs(sumAdDurations - totalDuration) <= 10

    return durationsMatch
}
