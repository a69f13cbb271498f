package com.sky.core.player.sdk.addon.di

import cl.i_2
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.singleton

/**
 * Applying this object to a DI.Builder registers all coroutine bindings below.
 */
internal object CoroutinesModule : (DI.Builder) -> Unit {
    override fun invoke(directBuilder: DI.Builder) {
        directBuilder.registerBindings()
    }

    private fun DI.Builder.registerBindings() {
        bind<Job>() with singleton(creator = JobBindingFactory)
        bind<CompletableJob>() with singleton(creator = DeferredBindingFactory)
        // Both CoroutineScope bindings share one type, so callers must pass the matching tag to resolve
        // either one.
        bind<CoroutineScope>(tag = i_2.a(1599)) with factory(CoroutineScopeFactory)
        bind<CoroutineScope>(tag = i_2.a(1600)) with factory(CoroutineDispatcherFactory)
    }
}
