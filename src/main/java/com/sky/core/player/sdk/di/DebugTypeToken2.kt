/*
 * Kodein type reference whose subclassing records PlayerListenerRegistry as the type used for
 * bindings and lookups.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.debug.PlayerListenerRegistry
import org.kodein.type.TypeReference

class DebugTypeToken2() : TypeReference<PlayerListenerRegistry>() {
    constructor(i: Int) : this()
}
