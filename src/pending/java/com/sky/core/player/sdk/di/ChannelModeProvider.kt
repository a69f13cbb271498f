package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.M_2
import org.kodein.di.bindings.NoArgBindingDI

internal class ChannelModeProvider : Function1<NoArgBindingDI<*>, M_2> {
    /**
     * Always returns FIXED_PERIOD, whatever the bindings contain.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): M_2 {
        return M_2.FIXED_PERIOD
    }

    companion object {
        val instance = ChannelModeProvider()
    }
}
