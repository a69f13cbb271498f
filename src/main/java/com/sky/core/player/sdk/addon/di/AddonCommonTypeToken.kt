/*
 * Kodein type reference for AddonConfig, used as a typed key when binding or retrieving it.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonConfig
import org.kodein.type.TypeReference

class AddonCommonTypeToken : TypeReference<AddonConfig>()
