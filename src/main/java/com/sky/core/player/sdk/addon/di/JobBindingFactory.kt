package com.sky.core.player.sdk.addon.di

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import org.kodein.di.bindings.NoArgBindingDI

/**
 * Ignores the binding context; the job comes solely from Job().
 */
internal object JobBindingFactory : (NoArgBindingDI<*>) -> CompletableJob {
    override fun invoke(di: NoArgBindingDI<*>): CompletableJob = Job()
}
