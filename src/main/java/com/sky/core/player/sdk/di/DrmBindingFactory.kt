package com.sky.core.player.sdk.di

import org.kodein.di.DI

/**
 * Creates a DI module from a given value.
 *
 * @param T The type of the value the module is built from
 */
fun interface DrmBindingFactory<T> {
    /**
     * Creates a module using the provided value.
     *
     * @param value The value the module is built from
     * @return The module with its bindings configured
     */
    fun createBinding(value: T): DI.Module
}
