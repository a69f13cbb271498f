@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

/**
 * Type token for AdPlayer. Subclassing keeps the type argument at runtime.
 */
class PlayheadTypeToken : TypeReference<AdPlayer>()
