package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.TickerConfig
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import org.kodein.di.bindings.BindingDI

/**
 * Creates a ticker channel from a ticker configuration; the initial delay is left at its default.
 *
 * @see TickerConfig
 */
internal class ChannelProvider : (BindingDI<*>, TickerConfig) -> ReceiveChannel<Unit> {

    override fun invoke(bindings: BindingDI<*>, tickerConfig: TickerConfig): ReceiveChannel<Unit> {
        // Interval, context and mode come from the config; the second argument is always 0L, so
        // the config cannot change it.
        return ticker(
            tickerConfig.interval,
            0L,
            tickerConfig.context,
            tickerConfig.mode
        )
    }

    companion object {
        val instance = ChannelProvider()
    }
}
