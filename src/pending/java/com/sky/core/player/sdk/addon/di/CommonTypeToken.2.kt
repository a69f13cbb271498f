/*
 * A Kodein type token that captures the AddonConfig type for DI lookups.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonConfig
import org.kodein.type.TypeReference

class CommonTypeToken : TypeReference<AddonConfig>()
