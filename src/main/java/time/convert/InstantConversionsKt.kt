/*
 * Converts between Kotlin and java.time instants in both directions, through epoch seconds plus
 * nanoseconds of that second.
 */
package time.convert

import kotlin.time.ExperimentalTime

@SinceKotlin("2.1")
@ExperimentalTime
fun kotlin.time.Instant.toJavaInstant(): java.time.Instant =
    java.time.Instant.ofEpochSecond(epochSeconds, nanosecondsOfSecond.toLong())

@SinceKotlin("2.1")
@ExperimentalTime
fun java.time.Instant.toKotlinInstant(): kotlin.time.Instant =
    kotlin.time.Instant.fromEpochSeconds(epochSecond, nano)
