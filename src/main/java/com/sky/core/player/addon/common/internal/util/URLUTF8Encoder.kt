/*
 * Percent-encodes the UTF-8 bytes of strings, keeping ASCII letters, digits and the four
 * unreserved marks and giving spaces their own replacement; pairs become encoded key, '=', encoded
 * value, and encodeMap joins them into one string.
 */
package com.sky.core.player.addon.common.internal.util

import codecs.forEach
import codecs.toPercentEncoding
import io.ktor.utils.io.charsets.encode

internal class URLUTF8Encoder : URLEncoder2 {

    private val alphanumeric: List<Byte> = 'a'.rangeTo('z').plus('A'.rangeTo('Z')).plus('0'.rangeTo('9')).map { it.code.toByte() }
    private val marks: List<Byte> = listOf('-', '.', '_', '~').map { it.code.toByte() }


    override fun encode(value: String): String {
        val output = StringBuilder()
        // Multibyte characters split into bytes, so 'é' becomes two percent-encoded bytes.
        Charsets.UTF_8.newEncoder().encode(value).forEach {
            when {
                it == ' '.code.toByte() -> output.append(cl.i_2.a(12834))
                marks.contains(it) ||
                alphanumeric.contains(it) -> output.append(it.toInt().toChar())
                else                      -> output.append(it.toPercentEncoding())
            }
        }
        return output.toString()
    }

    override fun encodeMap(map: Map<String, String>, preEncodedKeys: Array<String>): String {
        return map.toList().joinToString(cl.i_2.a(9130)) {
            // Listed keys skip encoding for key and value alike, so callers must pre-encode both.
            if (preEncodedKeys.contains(it.first)) {
                "${it.first}=${it.second}"
            } else {
                encodePair(it)
            }
        }
    }

    override fun encodePair(value: Pair<String, String>): String = encode(value.first) + "=" + encode(value.second)

}
