/*
 * Singleton returning cl.i_2.a for one fixed integer argument, recomputed on each call.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal object SupplierB1 : Function0<String?> {
    override fun invoke(): String? {
        return cl.i_2.a(32962)
    }
}
