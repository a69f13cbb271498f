package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.kodein.di.bindings.NoArgBindingDI

internal class DispatcherProvider : Function1<NoArgBindingDI<*>, CoroutineScope> {

    /**
     * Passes Dispatchers.Default to CoroutineScope on every call, whereas IoDispatcherProvider
     * passes Dispatchers.Main.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): CoroutineScope {
        return CoroutineScope(Dispatchers.Default)
    }

    companion object {
        val instance = DispatcherProvider()
    }
}
