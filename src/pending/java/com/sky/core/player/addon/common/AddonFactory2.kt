package com.sky.core.player.addon.common

import org.kodein.di.DI

/**
 * An add-on's configuration as the app hands it to the SDK (PlayerConfiguration2's
 * addonConfigurations): it builds its add-on from the SDK's container.
 */
interface AddonFactory2 {
    fun createAddon(di: DI): AddonListener
}
