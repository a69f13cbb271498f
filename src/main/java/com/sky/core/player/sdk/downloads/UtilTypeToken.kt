/*
 * Super type token that lets Kodein resolve HardwareCapabilities bindings with full type
 * information.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.type.TypeReference

class UtilTypeToken : TypeReference<HardwareCapabilities>()
