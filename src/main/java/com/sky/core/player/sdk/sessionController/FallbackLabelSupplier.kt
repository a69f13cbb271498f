/*
 * Stateless String supplier giving cl.i_2.a with a constant argument.
 */
package com.sky.core.player.sdk.sessionController

internal object FallbackLabelSupplier : () -> String {
    override fun invoke() = cl.i_2.a(15639)
}
