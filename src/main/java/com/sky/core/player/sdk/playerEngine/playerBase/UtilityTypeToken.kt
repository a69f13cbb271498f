/*
 * Kodein type token capturing HardwareCapabilities, with visibility checks suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.type.TypeReference

class UtilityTypeToken : TypeReference<HardwareCapabilities>()
