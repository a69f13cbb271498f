/*
 * Joins left and right into one string, each preceded by text from cl.i_2.a.
 */
package com.sky.core.player.sdk.sessionController

internal class PairLabelSupplier(
    private val left: String,
    private val right: String,
) : () -> String {
    override fun invoke(): String = "${cl.i_2.a(38662)}$left${cl.i_2.a(38663)}$right"
}
