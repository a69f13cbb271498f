/*
 * Returns the same captured non-null object reference on every call.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

class ObjectValueProviderT1(private val value: Any) : Function0<Any> {
    override fun invoke(): Any {
        return value
    }
}
