/*
 * Supplies a new CompletableJob with no parent for each no-argument binding call, ignoring the
 * context.
 */
package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import org.kodein.di.bindings.NoArgBindingDI

internal object DeferredBindingFactory : (NoArgBindingDI<*>) -> CompletableJob {
    override fun invoke(di: NoArgBindingDI<*>): CompletableJob = Job()
}
