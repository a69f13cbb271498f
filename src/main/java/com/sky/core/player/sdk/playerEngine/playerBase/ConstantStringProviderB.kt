/*
 * Supplies the captured string unchanged on every call, as a deferred value.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class ConstantStringProviderB(private val value: String) : Function0<String?> {
    override fun invoke(): String? {
        return value
    }
}
