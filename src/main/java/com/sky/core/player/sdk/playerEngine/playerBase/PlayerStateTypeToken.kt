/*
 * Kodein type token capturing StuckSubtitleRemover, with visibility checks suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

class PlayerStateTypeToken : TypeReference<StuckSubtitleRemover>()
