package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonConfig
import org.kodein.type.TypeReference

/**
 * Captures AddonConfig, the type CommonDefaultBinding supplies by default construction.
 */
class AddonCommonTypeToken : TypeReference<AddonConfig>()
