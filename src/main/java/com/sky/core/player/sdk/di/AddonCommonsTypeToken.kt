/*
 * Captures AddonConfiguration through the TypeReference superclass so its full generic type can
 * key container lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.addon.common.AddonConfiguration
import org.kodein.type.TypeReference

internal class AddonCommonsTypeToken : TypeReference<AddonConfiguration>()
