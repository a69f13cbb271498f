/*
 * Runtime Kodein key for NetworkStatsInterceptor, the type NetworkStatsProviderBinding builds,
 * kept via the generic superclass argument.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import org.kodein.type.TypeReference

internal class NetworkStatsProviderTypeToken : TypeReference<NetworkStatsInterceptor>()
