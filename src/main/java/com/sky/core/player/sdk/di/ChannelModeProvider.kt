/*
 * Supplies TickerMode.FIXED_PERIOD for every request, so ticker channels built with it keep a
 * fixed period even when a receiver is slow.
 */
package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.TickerMode
import org.kodein.di.bindings.NoArgBindingDI

internal class ChannelModeProvider : Function1<NoArgBindingDI<*>, TickerMode> {
    override fun invoke(bindings: NoArgBindingDI<*>): TickerMode {
        return TickerMode.FIXED_PERIOD
    }

    companion object {
        val instance = ChannelModeProvider()
    }
}
