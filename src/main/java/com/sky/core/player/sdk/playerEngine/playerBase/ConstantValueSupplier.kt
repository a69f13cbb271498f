/*
 * Supplier that returns the value it was built with on every call.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

class ConstantValueSupplier(private val value: Any) : (() -> Any) {
    override fun invoke(): Any = value
}
