/*
 * Builds one string per call: the prefix and time set between three cl.i_2.a pieces.
 */
package com.sky.core.player.sdk.sessionController

internal class TimedTagSupplier(private val prefix: String, private val time: Long) :
    () -> String {
    override fun invoke(): String {
        return "${cl.i_2.a(27292)}$prefix${cl.i_2.a(27293)}$time${cl.i_2.a(27294)}"
    }
}
