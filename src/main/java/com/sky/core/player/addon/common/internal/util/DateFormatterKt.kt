/*
 * Formats a duration since the epoch as a date text with a SimpleDateFormat pattern. It uses the
 * given or default locale and a fixed named time zone.
 */
package com.sky.core.player.addon.common.internal.util

import com.sky.core.player.addon.common.InternalAddonApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.time.Duration

@InternalAddonApi
public fun formatDate(
    durationSinceEpoch: Duration,
    format: String,
    locale: Locale? = null
): String = SimpleDateFormat(
    format,
    locale ?: Locale.getDefault()
).apply { timeZone = TimeZone.getTimeZone(cl.i_2.a(9301)) }
    .format(Date(durationSinceEpoch.inWholeMilliseconds))
