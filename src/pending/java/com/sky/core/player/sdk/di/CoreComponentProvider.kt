/*
 * Creates a new CoreComponent with the argument 0 on each call and ignores the binding context;
 * the companion holds one shared provider.
 */
package com.sky.core.player.sdk.di

import components.CoreComponent
import org.kodein.di.bindings.NoArgBindingDI

internal class CoreComponentProvider : Function1<NoArgBindingDI<*>, CoreComponent> {
    override fun invoke(bindings: NoArgBindingDI<*>): CoreComponent {
        return CoreComponent(0)
    }

    companion object {
        val instance = CoreComponentProvider()
    }
}
