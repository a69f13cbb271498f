/*
 * Kodein factory binding that turns an AddonFactoryConfiguration argument into a new AddonFactory.
 * Each factory is paired with the AddonInjectorImpl held since construction.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import org.kodein.di.bindings.BindingDI

internal class AddonFactoryBinding(
    private val injector: AddonInjectorImpl
) : (
    BindingDI<out Any>,
    AddonFactoryConfiguration
) -> AddonFactory {
    /**
     * The binding context is unused, and each call builds a separate AddonFactory even for an
     * equal config.
     */
    override operator fun invoke(
        dndBind: BindingDI<out Any>,
        config: AddonFactoryConfiguration
    ): AddonFactory {
        return AddonFactory(config, injector)
    }
}
