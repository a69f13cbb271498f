/*
 * Captures NetworkStatsCollector as a Kodein TypeReference so the injector can bind and resolve
 * it.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.networkStats.NetworkStatsCollector
import org.kodein.type.TypeReference

internal class NetworkStatsTypeToken : TypeReference<NetworkStatsCollector>()
