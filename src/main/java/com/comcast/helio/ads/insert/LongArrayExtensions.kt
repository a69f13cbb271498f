/*
 * Compares lists of LongArray element by element, and sums a LongArray.
 */
package com.comcast.helio.ads.insert

import java.util.Arrays

internal fun List<LongArray>.areLongArrayListsEqual(other: List<LongArray>): Boolean {
    return indices.all { Arrays.equals(this[it], other[it]) }
}

internal fun LongArray.sumLongArray(): Long = sumOf { it }
