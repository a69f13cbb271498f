package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import kotlinx.coroutines.Q_2
import org.kodein.di.bindings.NoArgBindingDI

internal class DispatcherProvider : Function1<NoArgBindingDI<*>, P_2> {

    /**
     * Passes c_2.Y to Q_2.a on every call, whereas IoDispatcherProvider passes F_2.c.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): P_2 {
        return Q_2.a(kotlinx.coroutines.scheduling.c_2.Y)
    }

    companion object {
        val instance = DispatcherProvider()
    }
}
