package com.sky.core.player.sdk.di

import org.kodein.di.DI

/**
 * Supplies a DI module holding a set of bindings.
 */
interface DrmBindingProvider {
    /**
     * @return the module with its bindings configured
     */
    fun provideBinding(): DI.Module
}
