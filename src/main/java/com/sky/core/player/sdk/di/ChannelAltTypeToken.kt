/*
 * Captures TickerMode as a Kodein TypeReference, the same type that ChannelTypeToken captures.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.TickerMode
import org.kodein.type.TypeReference

internal class ChannelAltTypeToken : TypeReference<TickerMode>()
