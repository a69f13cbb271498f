/*
 * Supplies fixed strings: label and invoke each read a separate entry of cl.i_2.
 */
package com.sky.core.player.sdk.sessionController

internal object LabelSupplier : () -> String? {
    fun label(): String? {
        return cl.i_2.a(40946)
    }

    override fun invoke(): String? {
        return cl.i_2.a(40947)
    }
}
