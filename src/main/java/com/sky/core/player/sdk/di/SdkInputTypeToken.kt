/*
 * Captures PlayerContext as a type key, equal to SdkInputBindingTypeToken's key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerContext
import org.kodein.type.TypeReference

internal class SdkInputTypeToken: TypeReference<PlayerContext>()
