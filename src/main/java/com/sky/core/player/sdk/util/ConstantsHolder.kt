/*
 * Holds a zero constant; first use of the object runs cl.i_2.a with its class.
 */
package com.sky.core.player.sdk.util

object ConstantsHolder {

    const val ZERO: Int = 0

    init {
        cl.i_2.a(ConstantsHolder::class.java, 254)
    }

}
