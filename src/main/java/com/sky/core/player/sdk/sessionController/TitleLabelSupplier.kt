/*
 * Stateless String supplier returning cl.i_2.a with a constant argument.
 */
package com.sky.core.player.sdk.sessionController

internal object TitleLabelSupplier : () -> String {
    override fun invoke() = cl.i_2.a(14506)
}
