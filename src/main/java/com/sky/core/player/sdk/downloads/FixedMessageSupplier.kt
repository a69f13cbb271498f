/*
 * Singleton supplier that returns the result of cl.i_2.a(33687) on each call.
 */
package com.sky.core.player.sdk.downloads

internal object FixedMessageSupplier : Function0<String> {
    override fun invoke(): String {
        return cl.i_2.a(33687)
    }
}
