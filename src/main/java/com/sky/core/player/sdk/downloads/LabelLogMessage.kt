/*
 * Passes a builder holding a decoded prefix, the label and a decoded suffix to
 * PigeonUtils.concatToString.
 */
package com.sky.core.player.sdk.downloads

import strings.StringDecoder
import unnamed.PigeonUtils

internal class LabelLogMessage(
    private val label: String
) : () -> String {
    override fun invoke(): String =
        PigeonUtils.concatToString(StringBuilder(StringDecoder.decode(30556)), label, StringDecoder.decode(30557))
}
