package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.di.bindings.o_2

// Provides the captured context for dependency injection
internal class ContextProvider(private val context: Context) : (o_2<*>) -> Context {
    /**
     * Returns the same captured context on every call and never consults the bindings.
     */
    override fun invoke(bindings: o_2<*>): Context {
        return context
    }
}
