/*
 * Kodein no-argument provider that returns the fixed Int given at construction and ignores the
 * context.
 */
package com.sky.core.player.sdk.addon.di

import org.kodein.di.bindings.NoArgBindingDI

internal class IntegerValueProvider(private val value: Int) : (NoArgBindingDI<*>) -> Int {
    override fun invoke(context: NoArgBindingDI<*>): Int {
        return value
    }
}
