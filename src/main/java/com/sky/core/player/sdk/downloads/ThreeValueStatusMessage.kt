/*
 * Builds one message from base, key and value on demand, in the same layout as
 * ThreeValueLogMessage but with other decoded fragments.
 */
package com.sky.core.player.sdk.downloads

import strings.StringDecoder
import unnamed.PigeonUtils

internal class ThreeValueStatusMessage(
    private val base: String,
    private val key: String,
    private val value: String
) : () -> String {
    override fun invoke(): String {
        val builder = StringBuilder(StringDecoder.decode(80)).append(base)
        // Shared by both gaps, so base, key and value are separated alike.
        val separator = StringDecoder.decode(81)
        return PigeonUtils.concatToString(
            builder.append(separator).append(key).append(separator),
            value,
            StringDecoder.decode(82)
        )
    }
}
