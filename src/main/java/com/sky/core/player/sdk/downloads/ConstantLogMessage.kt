/*
 * Supplies a fixed decoded string as a lazily built log message.
 */
package com.sky.core.player.sdk.downloads

import strings.StringDecoder

internal object ConstantLogMessage : () -> String {
    override fun invoke(): String = StringDecoder.decode(92)
}
