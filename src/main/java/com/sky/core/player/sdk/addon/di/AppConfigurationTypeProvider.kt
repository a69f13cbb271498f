/*
 * Kodein no-argument provider that returns the brand tenant of a stored AppConfiguration, read
 * through brandTenant() on each call rather than cached.
 */
package com.sky.core.player.sdk.addon.di

import appconfig.AppConfiguration
import appconfig.AppConfiguration.BrandTenant
import org.kodein.di.bindings.NoArgBindingDI

internal class AppConfigurationTypeProvider(private val appConfiguration: AppConfiguration):(NoArgBindingDI<*>) -> BrandTenant{
    override fun invoke(context: NoArgBindingDI<*>): BrandTenant {
        return appConfiguration.brandTenant()
    }

}
