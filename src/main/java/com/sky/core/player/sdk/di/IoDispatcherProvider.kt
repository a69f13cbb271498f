package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.kodein.di.bindings.NoArgBindingDI

internal class IoDispatcherProvider : Function1<NoArgBindingDI<*>, CoroutineScope> {

    /**
     * Same shape as DispatcherProvider, but passes Dispatchers.Main to CoroutineScope instead of Dispatchers.Default.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): CoroutineScope {
        return CoroutineScope(Dispatchers.Main)
    }

    companion object {
        val instance = IoDispatcherProvider()
    }
}
