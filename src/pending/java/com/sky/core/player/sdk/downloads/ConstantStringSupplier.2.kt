package com.sky.core.player.sdk.downloads

/**
 * A zero-argument supplier that always returns the same string.
 */
internal class ConstantStringSupplier(
    private val value: String
) : Function0<String?> {
    /**
     * The return type is nullable to fit the supplier shape, but this never returns null.
     */
    override fun invoke(): String? = value
}
