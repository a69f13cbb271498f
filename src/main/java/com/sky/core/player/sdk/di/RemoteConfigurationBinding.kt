/*
 * Resolves the ConfigurationCache from the binding context and returns what getConfigAndFailure
 * gives: the configuration paired with a nullable RemoteConfigurationException. Callers get both
 * values at once and must handle the exception slot themselves.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal object RemoteConfigurationBinding : Function1<NoArgBindingDI<out Any>, Pair<RemoteConfiguration, RemoteConfigurationException?>> {
    override fun invoke(it: NoArgBindingDI<out Any>): Pair<RemoteConfiguration, RemoteConfigurationException?> =
        it.instance<ConfigurationCache>()
            .getConfigAndFailure()
}
