@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.sky.core.player.sdk.playerEngine.playerBase

import org.kodein.type.TypeReference

/**
 * Keeps the String type argument at runtime for Kodein type lookups.
 */
class StringTypeToken : TypeReference<String>()
