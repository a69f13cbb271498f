/*
 * Captures PlayerConfiguration2 as well, so it keys the same binding as SdkConfigTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.type.TypeReference

internal class SdkDataTypeToken : TypeReference<PlayerConfiguration2>()
