/*
 * Holds AddonConfig as the superclass type argument, usable as a Kodein type key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.addon.common.AddonConfig
import org.kodein.type.TypeReference

internal class AddonCommonTypeToken : TypeReference<AddonConfig>()
