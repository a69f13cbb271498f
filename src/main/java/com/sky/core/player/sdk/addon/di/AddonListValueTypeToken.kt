/*
 * Kodein type reference for List<AddonListener>; it denotes the same generic type as
 * AddonListTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonListener
import org.kodein.type.TypeReference

class AddonListValueTypeToken : TypeReference<List<AddonListener>>()
