package com.sky.core.player.sdk.di

import org.kodein.di.DI

/**
 * The SDK's core bindings that the injector imports beside its own modules: the remote
 * configuration (its service, cache, lifecycle observer and Gson instances).
 */
internal object CoreBindingModule {
    fun createModule(): DI.Module = DI.Module(cl.i_2.a(2269)) {
        importOnce(RemoteConfigurationModule.provideBinding())
    }
}
