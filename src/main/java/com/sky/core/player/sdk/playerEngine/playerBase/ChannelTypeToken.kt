/*
 * Captures the TickerMode type as a Kodein TypeReference subclass, so the type is available at
 * runtime.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import kotlinx.coroutines.channels.TickerMode
import org.kodein.type.TypeReference

class ChannelTypeToken : TypeReference<TickerMode>()
