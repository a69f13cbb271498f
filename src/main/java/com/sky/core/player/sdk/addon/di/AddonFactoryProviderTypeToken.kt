/*
 * Kodein type reference for AddonFactory; it denotes the same type as AddonFactoryTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AddonFactory
import org.kodein.type.TypeReference

class AddonFactoryProviderTypeToken : TypeReference<AddonFactory>()
