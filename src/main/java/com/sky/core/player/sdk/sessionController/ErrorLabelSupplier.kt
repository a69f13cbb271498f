/*
 * Stateless String supplier returning cl.i_2.a for one constant argument.
 */
package com.sky.core.player.sdk.sessionController

internal object ErrorLabelSupplier : () -> String {
    override fun invoke() = cl.i_2.a(28747)
}
