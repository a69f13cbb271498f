/*
 * Captures PlayerContext, the argument type of the factory lookup that yields an AddonConfig.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerContext
import org.kodein.type.TypeReference

internal class SdkInputBindingTypeToken: TypeReference<PlayerContext>()
