package com.sky.core.player.sdk.addon.di

import cl.i_2
import kotlinx.coroutines.A_2
import kotlinx.coroutines.K0_2
import kotlinx.coroutines.P_2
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
        bind<K0_2>() with singleton(creator = JobBindingFactory)
        bind<A_2>() with singleton(creator = DeferredBindingFactory)
        // Both P_2 bindings share one type, so callers must pass the matching tag to resolve
        // either one.
        bind<P_2>(tag = i_2.a(1599)) with factory(CoroutineScopeFactory)
        bind<P_2>(tag = i_2.a(1600)) with factory(CoroutineDispatcherFactory)
    }
}
