package com.sky.core.player.sdk.addon

import org.kodein.type.TypeReference

/**
 * This captures AddonErrorDispatcher as a Kodein type reference.
 */
class AddonErrorDispatcherToken : TypeReference<AddonErrorDispatcher>()
