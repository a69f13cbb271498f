package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.kodein.di.bindings.BindingDI

/**
 * Ignores both inputs; every call builds a new scope over Dispatchers.Default.
 */
internal object CoroutineScopeFactory : (BindingDI<*>, Any) -> CoroutineScope {
    override fun invoke(di: BindingDI<*>, argument: Any): CoroutineScope = CoroutineScope(Dispatchers.Default)
}
