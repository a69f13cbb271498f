@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "NOTHING_TO_INLINE")

package time.convert

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration

/** Converts a Kotlin [Duration] value into a [java.time.Duration] value. */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalTime::class)
@kotlin.internal.InlineOnly
private inline fun Duration.toJavaDuration(): java.time.Duration =
    toComponents { seconds, nanoseconds ->
        java.time.Duration.ofSeconds(seconds, nanoseconds.toLong())
    }

/** Converts a [java.time.Duration] value into a Kotlin [Duration] value. */
@SinceKotlin("1.6")
@WasExperimental(ExperimentalTime::class)
@kotlin.internal.InlineOnly
private inline fun java.time.Duration.toKotlinDuration(): Duration =
    seconds.toDuration(DurationUnit.SECONDS) + nano.toDuration(DurationUnit.NANOSECONDS)
