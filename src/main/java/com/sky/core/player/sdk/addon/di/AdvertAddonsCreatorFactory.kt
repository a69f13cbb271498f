/*
 * Chooses the advert addons creator for the configured brand tenant when Kodein resolves a factory
 * binding that takes an AddonFactoryConfiguration argument. The same injector and configuration go
 * to whichever creator is built, and the binding context is not used.
 */
package com.sky.core.player.sdk.addon.di

import appconfig.AppConfiguration.BrandTenant
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AdvertAddonsCreator
import com.sky.core.player.sdk.addon.NowTvAdvertAddonsCreator
import com.sky.core.player.sdk.addon.PeacockAdvertAddonsCreator
import org.kodein.di.bindings.BindingDI

internal class AdvertAddonsCreatorFactory(private val injector: AddonInjectorImpl):(BindingDI<*>, AddonFactoryConfiguration) -> AdvertAddonsCreator {
    override fun invoke(context: BindingDI<*>, configuration: AddonFactoryConfiguration): AdvertAddonsCreator {
        // The when has no else branch, so it must cover every tenant. Nowtv gets the NowTv creator
        // and the other four tenants share the Peacock creator, so a new tenant must be added here
        // before this compiles.
        return when (configuration.appConfiguration.brandTenant()) {
            BrandTenant.Nowtv -> NowTvAdvertAddonsCreator(configuration, injector)
            BrandTenant.Peacock -> PeacockAdvertAddonsCreator(configuration, injector)
            BrandTenant.OneApp -> PeacockAdvertAddonsCreator(configuration, injector)
            BrandTenant.SkyShowtime -> PeacockAdvertAddonsCreator(configuration, injector)
            BrandTenant.ShowMax -> PeacockAdvertAddonsCreator(configuration, injector)
        }
    }
}
