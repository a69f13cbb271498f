/*
 * Kodein type token capturing CompositeStallChecker as a runtime type, with visibility checks
 * suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.CompositeStallChecker
import org.kodein.type.TypeReference

class StallCheckerTypeToken : TypeReference<CompositeStallChecker>()
