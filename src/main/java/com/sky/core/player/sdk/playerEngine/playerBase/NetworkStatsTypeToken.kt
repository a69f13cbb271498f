/*
 * Kodein type token capturing NetworkStatsCollector as a runtime type, with visibility checks
 * suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.networkStats.NetworkStatsCollector
import org.kodein.type.TypeReference

class NetworkStatsTypeToken : TypeReference<NetworkStatsCollector>()
