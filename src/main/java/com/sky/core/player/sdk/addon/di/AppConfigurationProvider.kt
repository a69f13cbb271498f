/*
 * Kodein no-argument provider that returns the one AppConfiguration passed at construction on
 * every call, ignoring the binding context.
 */
package com.sky.core.player.sdk.addon.di

import appconfig.AppConfiguration
import org.kodein.di.bindings.NoArgBindingDI

internal class AppConfigurationProvider(
    private val appConfiguration: AppConfiguration
) : (NoArgBindingDI<*>) -> AppConfiguration {
    override fun invoke(context: NoArgBindingDI<*>): AppConfiguration {
        return appConfiguration
    }
}
