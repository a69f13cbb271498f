/*
 * Captures the same Pair<out RemoteConfiguration, out RemoteConfigurationException> as
 * RemoteConfigurationResultAltTypeToken. The subclass keeps both type arguments, which Pair::class
 * would erase.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import org.kodein.type.TypeReference

internal class RemoteConfigurationResultTypeToken : TypeReference<Pair<out RemoteConfiguration, out RemoteConfigurationException>>()
