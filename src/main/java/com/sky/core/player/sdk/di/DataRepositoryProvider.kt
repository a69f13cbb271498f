package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.di.bindings.NoArgBindingDI

// Provides the player data held by the core injector
internal class DataRepositoryProvider(private val coreInjector: CoreInjectorImpl) :
    Function1<NoArgBindingDI<*>, PlayerConfiguration2> {

    /**
     * Delegates to the core injector on each call, so the data is read at lookup time, not at
     * construction.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): PlayerConfiguration2 {
        return coreInjector.playerData
    }
}
