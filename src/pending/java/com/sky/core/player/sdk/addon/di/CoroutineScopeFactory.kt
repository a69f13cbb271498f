package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.scheduling.c_2
import org.kodein.di.bindings.BindingDI

/**
 * Ignores both inputs; every call builds a new scope over c_2.Y.
 */
internal object CoroutineScopeFactory : (BindingDI<*>, Any) -> CoroutineScope {
    override fun invoke(di: BindingDI<*>, argument: Any): CoroutineScope = CoroutineScope(c_2.Y)
}
