/*
 * Returns one decoded constant each time the message is requested.
 */
package com.sky.core.player.sdk.downloads

import strings.StringDecoder

internal object FixedLogMessage : () -> String {
    override fun invoke(): String = StringDecoder.decode(35004)
}
