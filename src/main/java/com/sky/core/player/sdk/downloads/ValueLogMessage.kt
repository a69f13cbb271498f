/*
 * Wraps one value between a decoded prefix and suffix through PigeonUtils.concatToString when the
 * message is requested.
 */
package com.sky.core.player.sdk.downloads

import strings.StringDecoder
import unnamed.PigeonUtils

internal class ValueLogMessage(
    private val value: String
) : () -> String {
    override fun invoke(): String =
        PigeonUtils.concatToString(StringBuilder(StringDecoder.decode(77)), value, StringDecoder.decode(78))
}
