/*
 * Stateless String supplier returning cl.i_2.a called with a constant argument.
 */
package com.sky.core.player.sdk.sessionController

internal object DefaultTagSupplier2 : () -> String {
    override fun invoke() = cl.i_2.a(27797)
}
