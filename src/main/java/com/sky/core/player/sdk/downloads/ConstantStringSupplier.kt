/*
 * Returns the string given at construction, unchanged, on every invocation.
 */
package com.sky.core.player.sdk.downloads

internal class ConstantStringSupplier(private val value: String) : Function0<String> {

    override fun invoke(): String {
        return value
    }
}
