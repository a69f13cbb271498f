/*
 * Stateless String supplier returning cl.i_2.a for a constant argument.
 */
package com.sky.core.player.sdk.sessionController

internal object NullLabelSupplier : () -> String {
    override fun invoke() = cl.i_2.a(14120)
}
