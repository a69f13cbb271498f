package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.di.bindings.NoArgBindingDI

// Provides the captured context for dependency injection
internal class ContextProvider(private val context: Context) : (NoArgBindingDI<*>) -> Context {
    /**
     * Returns the same captured context on every call and never consults the bindings.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): Context {
        return context
    }
}
