/*
 * Subclassing TypeReference keeps the full generic type
 * List<PlayerEngineItemImpl.EventSubscription<*>>, which would otherwise be erased, so this list
 * gets its own binding key.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import org.kodein.type.TypeReference

class PlayerPluginListTypeToken() : TypeReference<List<PlayerEngineItemImpl.EventSubscription<*>>>() {
    constructor(i: Int) : this()
}
