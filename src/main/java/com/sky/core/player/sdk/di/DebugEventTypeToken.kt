/*
 * Kodein type reference for DeviceHealthCollector; the Int constructor delegates to the default
 * one and builds the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.debug.DeviceHealthCollector
import org.kodein.type.TypeReference

class DebugEventTypeToken() : TypeReference<DeviceHealthCollector>() {
    constructor(i: Int) : this()
}
