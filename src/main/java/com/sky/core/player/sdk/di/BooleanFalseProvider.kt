/*
 * Supplies the constant false to a no-argument binding and ignores the binding context.
 */
package com.sky.core.player.sdk.di

import org.kodein.di.bindings.NoArgBindingDI

internal class BooleanFalseProvider : (NoArgBindingDI<*>) -> Boolean {

    override fun invoke(bindings: NoArgBindingDI<*>): Boolean = false

    companion object {
        // Singleton instance
        val instance = BooleanFalseProvider()
    }
}
