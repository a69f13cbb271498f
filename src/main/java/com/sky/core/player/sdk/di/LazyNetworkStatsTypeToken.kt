/*
 * Runtime Kodein key for a function returning NetworkStatsCollector, a different type from the key
 * for the collector itself.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.networkStats.NetworkStatsCollector
import org.kodein.type.TypeReference

internal class LazyNetworkStatsTypeToken : TypeReference<() -> NetworkStatsCollector>()
