/*
 * Supplies a label by passing one fixed value and two fixed strings to a_2.r.
 */
package com.sky.core.player.sdk.sessionController

internal object DefaultLabelSupplier : () -> String? {
    override fun invoke(): String? {
        return androidx.compose.runtime.changelist.a_2.r(arrayOf<Any>(cl.i_2.a(33168)), 1, cl.i_2.a(33169), cl.i_2.a(33170))
    }

}
