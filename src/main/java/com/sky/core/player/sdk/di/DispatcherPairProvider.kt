package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import org.kodein.di.bindings.NoArgBindingDI

/**
 * Provides a ThreadScope built from two coroutine dispatchers.
 */
internal class DispatcherPairProvider : (NoArgBindingDI<*>) -> ThreadScope {

    override fun invoke(bindings: NoArgBindingDI<*>): ThreadScope {
        // Builds a new ThreadScope per call: the first argument is Dispatchers.Main.immediate, the second
        // is Dispatchers.Default.
        val main: MainCoroutineDispatcher = Dispatchers.Main.immediate
        return ThreadScope(main, Dispatchers.Default)
    }

    companion object {
        val instance = DispatcherPairProvider()
    }
}
