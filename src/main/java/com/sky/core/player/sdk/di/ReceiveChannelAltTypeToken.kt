/*
 * Captures ReceiveChannel<out Unit> as a Kodein TypeReference, keeping the generic argument and
 * its out projection.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.channels.ReceiveChannel
import org.kodein.type.TypeReference

internal class ReceiveChannelAltTypeToken : TypeReference<ReceiveChannel<out Unit>>()
