/*
 * Its type argument is ConfigurationCache, not RemoteConfiguration, matching what
 * RemoteConfigurationBinding resolves.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import org.kodein.type.TypeReference

internal class RemoteConfigurationTypeToken : TypeReference<ConfigurationCache>()
