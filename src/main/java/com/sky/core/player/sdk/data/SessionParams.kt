/*
 * Collects the item, prefetch stage state, options, metadata and coroutine scope a session is
 * started with, plus an optional prefetch listener that defaults to null.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import kotlinx.coroutines.CoroutineScope

internal data class SessionParams(
    internal val sessionItem: SessionItem,
    internal val prefetchingOptions: StageConfigState,
    internal val sessionOptions: SessionOptions,
    internal val sessionMetadata: SessionMetadata,
    internal val asyncCoroutineScope: CoroutineScope,
    internal val prefetchEventListener: PrefetchEventListener? = null
)
