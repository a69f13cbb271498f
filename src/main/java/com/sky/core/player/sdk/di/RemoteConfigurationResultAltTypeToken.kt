/*
 * Captures Pair<out RemoteConfiguration, out RemoteConfigurationException> as a Kodein
 * TypeReference. Subclassing keeps both type arguments and their projections, which a plain class
 * literal would erase.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import org.kodein.type.TypeReference

internal class RemoteConfigurationResultAltTypeToken : TypeReference<Pair<out RemoteConfiguration, out RemoteConfigurationException>>()
