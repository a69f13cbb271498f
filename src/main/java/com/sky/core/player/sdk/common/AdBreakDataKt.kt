package com.sky.core.player.sdk.common

import ads3.AdBreakData

/**
 * Checks if any ad break starts or ends between the current position and the position threshold ahead of it.
 */
fun List<AdBreakData>.hasAdBreakAhead(currentPosition: Long?, threshold: Long): Boolean {
    // An unknown position never reports a break.
    if (currentPosition == null) {
        return false
    }
    // Both bounds are inclusive. With position 10000 and threshold 5000, a break starting at 15000
    // counts. A break that starts before the window and ends after it does not count.
    return any { it.startsOrEndsWithin(currentPosition, currentPosition + threshold) }
}

/**
 * Checks if any ad break starts or ends between the position threshold behind the current position and the current
 * position.
 */
fun List<AdBreakData>.hasAdBreakBehind(currentPosition: Long?, threshold: Long): Boolean {
    if (currentPosition == null) {
        return false
    }
    // With position 10000 and threshold 3000, the window is 7000..10000.
    return any { it.startsOrEndsWithin(currentPosition - threshold, currentPosition) }
}

private fun AdBreakData.startsOrEndsWithin(start: Long, end: Long): Boolean {
    // If start exceeds end, as with a negative threshold, the range is empty and the result is
    // false.
    val range = start..end
    return startTime in range || (startTime + totalDuration) in range
}
