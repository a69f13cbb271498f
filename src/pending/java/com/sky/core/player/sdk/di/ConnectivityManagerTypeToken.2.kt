/*
 * Runtime Kodein key for ConnectivityManager, the untagged dependency NetworkStatsMonitorBinding
 * resolves by type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.net.ConnectivityManager
import org.kodein.type.TypeReference

internal class ConnectivityManagerTypeToken : TypeReference<ConnectivityManager>()
