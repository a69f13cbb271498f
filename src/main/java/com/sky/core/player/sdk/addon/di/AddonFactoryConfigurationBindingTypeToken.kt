/*
 * Kodein type reference for AddonFactoryConfiguration; it denotes the same type as
 * AddonFactoryConfigurationTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import org.kodein.type.TypeReference

class AddonFactoryConfigurationBindingTypeToken : TypeReference<AddonFactoryConfiguration>()
