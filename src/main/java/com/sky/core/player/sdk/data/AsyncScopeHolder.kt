/*
 * Wraps a single coroutine scope in an internal data holder.
 */
package com.sky.core.player.sdk.data

import kotlinx.coroutines.CoroutineScope

internal data class AsyncScopeHolder(
    internal val asyncCoroutineScope: CoroutineScope
)
