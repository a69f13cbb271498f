/*
 * Binding function that returns the wrapped lazy string and ignores the DI context it is given.
 */
package com.sky.core.player.sdk.di

import org.kodein.di.bindings.NoArgBindingDI

internal class StringValueBinding(
    private val lazyString: Lazy<String>
) : Function1<NoArgBindingDI<*>, String> {
    @Suppress("UNUSED_PARAMETER")
    override operator fun invoke(context: NoArgBindingDI<*>): String = lazyString.value
}
