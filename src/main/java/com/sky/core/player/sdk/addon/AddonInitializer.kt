package com.sky.core.player.sdk.addon

/**
 * Takes the factory configuration but keeps no state from it.
 */
public object AddonInitializer {
    public fun init(addonFactoryConfiguration: AddonFactoryConfiguration) {
        // no initialisation is performed
    }
}
