@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.addon.ttml.TimedTextParser
import org.kodein.type.TypeReference

/**
 * Kodein type token for [TimedTextParser].
 */
class TtmlTypeToken : TypeReference<TimedTextParser>()
