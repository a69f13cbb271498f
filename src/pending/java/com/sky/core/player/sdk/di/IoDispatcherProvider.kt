package com.sky.core.player.sdk.di

import kotlinx.coroutines.P_2
import kotlinx.coroutines.Q_2
import kotlinx.coroutines.internal.F_2
import org.kodein.di.bindings.NoArgBindingDI

internal class IoDispatcherProvider : Function1<NoArgBindingDI<*>, P_2> {

    /**
     * Same shape as DispatcherProvider, but passes F_2.c to Q_2.a instead of c_2.Y.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): P_2 {
        return Q_2.a(F_2.c)
    }

    companion object {
        val instance = IoDispatcherProvider()
    }
}
