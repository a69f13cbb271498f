/*
 * Gives the dependency graph a type token for PlayerPositionProvider, keeping its generic type
 * information at runtime.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase.live

import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.PlayerPositionProvider
import org.kodein.type.TypeReference

class CsaiAdProviderTypeToken : TypeReference<PlayerPositionProvider>()
