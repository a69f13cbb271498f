package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.kodein.di.bindings.BindingDI

/**
 * Returns a scope, not a dispatcher: a new one over Dispatchers.Main.
 */
internal object CoroutineDispatcherFactory : (BindingDI<*>, Any) -> CoroutineScope {
    override fun invoke(di: BindingDI<*>, argument: Any): CoroutineScope = CoroutineScope(Dispatchers.Main)
}
