/*
 * Supplies two decoded strings, one through invoke and one through name.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import cl.decodeString

object NameSupplier : () -> String {
    override fun invoke(): String {
        return decodeString(9015)
    }

    val name: String?
        get() = decodeString(9014)
}
