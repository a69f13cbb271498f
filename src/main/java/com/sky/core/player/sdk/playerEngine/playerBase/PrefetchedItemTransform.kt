/*
 * Pairs an optional prefetched content URL provider with a function that rewrites a URL from two
 * strings.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.prefetch.ContentUrlProvider

internal data class PrefetchedItemTransform(
    val prefetchedItem: ContentUrlProvider?,
    val urlTransformer: (String, String) -> String,
)
