/*
 * Formats the exception's toString between two decoded fragments, but only when the message is
 * requested.
 */
package com.sky.core.player.sdk.downloads

import strings.StringDecoder

internal class ExceptionMessageSupplier(
    private val exception: Exception
) : () -> String {
    override fun invoke(): String = "${StringDecoder.decode(31876)}$exception${StringDecoder.decode(31877)}"
}
