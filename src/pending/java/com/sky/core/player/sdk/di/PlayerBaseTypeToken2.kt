/*
 * Kodein type reference for playerBase.PlayerFactory, a type distinct from PlayerFactory2 in this
 * package; both constructors build the same token.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.playerEngine.playerBase.PlayerFactory
import org.kodein.type.TypeReference

class PlayerBaseTypeToken2() : TypeReference<PlayerFactory>() {
    constructor(i: Int) : this()
}
