/*
 * Holds a ticker's interval, coroutine context and TickerMode, which defaults to FIXED_PERIOD.
 */
package com.sky.core.player.sdk.data

import kotlinx.coroutines.channels.TickerMode
import kotlin.coroutines.CoroutineContext

data class TickerConfig(
    val interval: Long,
    val context: CoroutineContext,
    val mode: TickerMode = TickerMode.FIXED_PERIOD
)
