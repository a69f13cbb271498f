package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.N0_2
import org.kodein.di.bindings.NoArgBindingDI

/**
 * Same body as JobBindingFactory; the DI context is never used.
 */
internal object DeferredBindingFactory : (NoArgBindingDI<*>) -> CompletableJob {
    override fun invoke(di: NoArgBindingDI<*>): CompletableJob = N0_2.c()
}
