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
