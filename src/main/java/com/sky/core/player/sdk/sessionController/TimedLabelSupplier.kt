/*
 * Places the prefix and the time value between three pieces of text from cl.i_2.a, building a
 * string on each call.
 */
package com.sky.core.player.sdk.sessionController

internal class TimedLabelSupplier(private val prefix: String, private val time: Long) :
    () -> String {
    override fun invoke(): String {
        return "${cl.i_2.a(38614)}$prefix${cl.i_2.a(38615)}$time${cl.i_2.a(38616)}"
    }
}
