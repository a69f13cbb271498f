package com.sky.core.player.sdk.di

import components.CoreComponent
import org.kodein.di.bindings.o_2

internal class CoreComponentProvider : Function1<o_2<*>, CoreComponent> {
    /**
     * Returns a new CoreComponent built with argument 0 on every call.
     */
    override fun invoke(bindings: o_2<*>): CoreComponent {
        return CoreComponent(0)
    }

    companion object {
        val instance = CoreComponentProvider()
    }
}
