package app.graphics

import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * A fraction of 0 returns start and 1 returns stop exactly. For example, lerpFloat(2f, 6f, 0.25f)
 * = 1.5 + 1.5 = 3f.
 */
fun lerpFloat(start: Float, stop: Float, fraction: Float) =
    (1 - fraction) * start + fraction * stop


/**
 * Generates an intermediate [Int] between two values based on a [fraction] value in the range
 * 0-1. Note that the fraction values outside the range 0-1 are allowed, and the resulting
 * interpolated Int will be extrapolated as needed. Values exceeding the
 * range of Integer representation, for example if the start is negative and stop is
 * Integer.MAX_VALUE, will result overflow when using the returned Int.
 */
fun lerpInt(start: Int, stop: Int, fraction: Float) =
    start + ((stop - start).toDouble() * fraction).roundToInt()


/**
 * Generates an intermediate [Long] between two values based on a [fraction] value in the range
 * 0-1. Note that the fraction values outside the range 0-1 are allowed, and the resulting
 * interpolated Long will be extrapolated as needed. Values exceeding the
 * range of Long representation, for example if the start is negative and stop is
 * Long.MAX_VALUE, will result overflow when using the returned Long.
 */
fun lerpLong(start: Long, stop: Long, fraction: Float) =
    start + ((stop - start).toDouble() * fraction).roundToLong()
