/*
 * Formats base, key and value into one log line on demand, with decoded fragments around and
 * between them.
 */
package com.sky.core.player.sdk.downloads

import strings.StringDecoder
import unnamed.PigeonUtils

internal class ThreeValueLogMessage(
    private val base: String,
    private val key: String,
    private val value: String
) : () -> String {
    override fun invoke(): String {
        val builder = StringBuilder(StringDecoder.decode(94)).append(base)
        // Decoded once and appended both after base and after key.
        val separator = StringDecoder.decode(95)
        return PigeonUtils.concatToString(
            builder.append(separator).append(key).append(separator),
            value,
            StringDecoder.decode(96)
        )
    }
}
