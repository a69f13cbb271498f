/*
 * Captures PlayerConfiguration2 as a Kodein TypeReference, the same type that DataHolderTypeToken
 * captures.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.type.TypeReference

internal class DataHolderAltTypeToken : TypeReference<PlayerConfiguration2>()
