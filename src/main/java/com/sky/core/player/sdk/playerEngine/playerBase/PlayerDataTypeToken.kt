/*
 * Captures TickerConfig as a Kodein TypeReference subclass, keeping the type available for runtime
 * lookup.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.data.TickerConfig
import org.kodein.type.TypeReference

class PlayerDataTypeToken : TypeReference<TickerConfig>()
