/*
 * Captures PlayerConfiguration2 as a type key, equal to the key from SdkDataTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.type.TypeReference

internal class SdkConfigTypeToken : TypeReference<PlayerConfiguration2>()
