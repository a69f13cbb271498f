/*
 * Single-method source of a UTC offset, implementable by a lambda.
 */
package com.sky.core.player.addon.common.internal.util

import com.sky.core.player.addon.common.InternalAddonApi
import kotlin.time.Duration

@InternalAddonApi
public fun interface UtcOffsetSource {
    public fun offset(): Duration
}
