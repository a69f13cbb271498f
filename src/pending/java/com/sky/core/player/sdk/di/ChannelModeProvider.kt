package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.M_2
import org.kodein.di.bindings.o_2

internal class ChannelModeProvider : Function1<o_2<*>, M_2> {
    /**
     * Always returns FIXED_PERIOD, whatever the bindings contain.
     */
    override fun invoke(bindings: o_2<*>): M_2 {
        return M_2.FIXED_PERIOD
    }

    companion object {
        val instance = ChannelModeProvider()
    }
}
