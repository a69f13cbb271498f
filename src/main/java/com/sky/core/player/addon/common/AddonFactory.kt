package com.sky.core.player.addon.common

import org.kodein.di.DI

/**
 * This is a factory interface for creating an [AddonListener] implementation.
 *
 * This factory interface uses Kodein for dependency injection.
 */
interface AddonFactory {
    /**
     * @param di the dependency injection container.
     * @return the created [AddonListener] implementation.
     */
    @InternalAddonApi
    fun createAddon(di: DI): AddonListener
}

/** The name the SDK's configurations give the add-on factory (the SDK's own AddonFactory class shares the short name). */
typealias AddonFactory2 = AddonFactory
