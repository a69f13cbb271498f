/*
 * Builds one string listing each prefetcher's item, numbered from 1 in the map's iteration order.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.data.SessionItem

internal fun Map<SessionItem, Prefetcher>.describeControllers() =
    values.mapIndexed { index, prefetcher -> index to prefetcher }
        .joinToString(cl.i_2.a(5716)) { (index, prefetcher) -> "${cl.i_2.a(2340)}${index + 1} ${prefetcher.item}" }
