@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.HardwareCapabilities
import org.kodein.type.TypeReference

/**
 * 泛型类实现
 */
internal class HardwareCapabilitiesTypeToken : TypeReference<HardwareCapabilities>()
