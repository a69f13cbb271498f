package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.TickerConfig
import kotlin.O0_2
import kotlinx.coroutines.channels.J_2
import kotlinx.coroutines.channels.L_2
import org.kodein.di.bindings.BindingDI

/**
 * Creates a ticker channel from a ticker configuration; the initial delay is left at its default.
 *
 * @see TickerConfig
 */
internal class ChannelProvider : (BindingDI<*>, TickerConfig) -> J_2<O0_2> {

    override fun invoke(bindings: BindingDI<*>, tickerConfig: TickerConfig): J_2<O0_2> {
        // Interval, context and mode come from the config; the second argument is always 0L, so
        // the config cannot change it.
        return L_2.f(
            tickerConfig.intervalAlias,
            0L,
            tickerConfig.contextAlias,
            tickerConfig.modeAlias,
            2,
            null
        )
    }

    companion object {
        val instance = ChannelProvider()
    }
}
