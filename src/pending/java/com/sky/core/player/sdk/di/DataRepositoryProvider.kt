package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.di.bindings.o_2

// Provides the player data held by the core injector
internal class DataRepositoryProvider(private val coreInjector: CoreInjectorImpl) :
    Function1<o_2<*>, PlayerConfiguration2> {

    /**
     * Delegates to the core injector on each call, so the data is read at lookup time, not at
     * construction.
     */
    override fun invoke(bindings: o_2<*>): PlayerConfiguration2 {
        return coreInjector.getPlayerData()
    }
}
