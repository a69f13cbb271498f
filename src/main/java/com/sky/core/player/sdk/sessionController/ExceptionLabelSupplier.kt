/*
 * Joins prefix, time and the throwable's message into one string; a null throwable prints as null.
 */
package com.sky.core.player.sdk.sessionController

internal class ExceptionLabelSupplier(
    private val prefix: String,
    private val time: Long,
    private val e: Throwable?,
) : () -> String {
    override fun invoke() = "${cl.i_2.a(40284)}$prefix${cl.i_2.a(40285)}$time${cl.i_2.a(40286)}${e?.message})"
}
