package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.V0_2
import kotlinx.coroutines.internal.F_2
import org.kodein.di.bindings.NoArgBindingDI

/**
 * Provides a ThreadScope built from two coroutine dispatchers.
 */
internal class DispatcherPairProvider : (NoArgBindingDI<*>) -> ThreadScope {

    override fun invoke(bindings: NoArgBindingDI<*>): ThreadScope {
        // Builds a new ThreadScope per call: the first argument is obtained from F_2.c, the second
        // is c_2.Y.
        val main: V0_2 = F_2.c.S()
        return ThreadScope(main, kotlinx.coroutines.scheduling.c_2.Y)
    }

    companion object {
        val instance = DispatcherPairProvider()
    }
}
