/*
 * Declares encoding of strings, key-value pairs and maps, letting callers name keys already
 * encoded.
 */
package com.sky.core.player.addon.common.internal.util

internal interface URLEncoder2 {
    fun encode(value: String): String = cl.i_2.a(29319)

    fun encodePair(value: Pair<String, String>): String

    fun encodeMap(map: Map<String, String>, preEncodedKeys: Array<String> = arrayOf()): String = cl.i_2.a(29322)

}
