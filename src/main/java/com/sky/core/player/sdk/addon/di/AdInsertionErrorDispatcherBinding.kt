/*
 * Kodein factory binding that builds a new AdInsertionErrorDispatcherImpl on each call, keyed by
 * the name argument and given the AddonInjectorImpl captured at construction.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcherImpl
import org.kodein.di.bindings.BindingDI

internal class AdInsertionErrorDispatcherBinding(
    private val injector: AddonInjectorImpl
) : (
    BindingDI<out Any>,
    String
    ) -> AdInsertionErrorDispatcherImpl {
    /**
     * The binding context is ignored, so only the name changes what is built.
     */
    override operator fun invoke(
        dndBind: BindingDI<out Any>,
        name: String
    ): AdInsertionErrorDispatcherImpl {
        return AdInsertionErrorDispatcherImpl(name, injector)
    }
}
