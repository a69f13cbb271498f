/*
 * Supplies two decoded strings, one through invoke and one through tag.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import cl.decodeString

object TagSupplier : () -> String {
    override fun invoke(): String {
        return decodeString(505)
    }

    val tag: String?
        get() = decodeString(504)
}
