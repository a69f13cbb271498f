/*
 * Reports the default time zone's UTC offset at the current instant, including any daylight saving
 * then in effect, read fresh on each call.
 */
package com.sky.core.player.addon.common.internal.util

import com.sky.core.player.addon.common.InternalAddonApi
import java.util.Date
import java.util.TimeZone
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

@InternalAddonApi
public class SystemUtcOffsetSource : UtcOffsetSource {
    override fun offset(): Duration =
        TimeZone.getDefault()
            .getOffset(Date().time)
            .milliseconds
}
