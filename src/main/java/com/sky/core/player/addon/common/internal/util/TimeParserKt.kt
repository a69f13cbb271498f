package com.sky.core.player.addon.common.internal.util

import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

// Total milliseconds of an hours, minutes and seconds string
internal fun parseDuration(time: String): Long =
    when (time.isEmpty()) {
        // Non-empty input needs three numeric parts, or indexing and parsing throw.
        true -> 0L
        else -> time.split(Regex(cl.i_2.a(9289))).let { times ->
            times[0].toInt().hours.inWholeMilliseconds +
                times[1].toInt().minutes.inWholeMilliseconds +
                times[2].toDouble().seconds.inWholeMilliseconds
        }
    }

// The same parse, as callers write it on the duration text
@JvmName("parseDurationOf")
internal fun String.parseDuration(): Long = parseDuration(this)
