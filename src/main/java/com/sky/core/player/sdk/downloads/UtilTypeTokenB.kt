/*
 * A separate super type token class for HardwareCapabilities, apart from UtilTypeToken.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.type.TypeReference

class UtilTypeTokenB : TypeReference<HardwareCapabilities>()
