/*
 * Stateless String supplier whose result is cl.i_2.a with a constant argument.
 */
package com.sky.core.player.sdk.sessionController

internal object EmptyLabelSupplier : () -> String {
    override fun invoke() = cl.i_2.a(19696)
}
