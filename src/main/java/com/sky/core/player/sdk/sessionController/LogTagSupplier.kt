/*
 * Supplies the log tag passed to CvLogger; label and invoke each read a separate fixed entry.
 */
package com.sky.core.player.sdk.sessionController

internal object LogTagSupplier : () -> String? {
    fun label(): String? {
        return cl.i_2.a(2279)
    }

    override fun invoke(): String? {
        return cl.i_2.a(2280)
    }

}
