package com.sky.core.player.sdk.addon

import org.kodein.type.TypeReference

/**
 * This captures AddonFactoryConfiguration as a Kodein type reference.
 */
class AddonFactoryConfigurationToken : TypeReference<AddonFactoryConfiguration>()
