/*
 * Builds a SignalQuality snapshot of the active network each time stats() is called. Link
 * bandwidth estimates are converted from Kbps by multiplying by 1024, and a signal level is chosen
 * by transport type. Wi-Fi passes the current RSSI to the injected getWifiSignalStrength mapping,
 * which defaults to five levels. Cellular reads the platform level on API 28 and later, and
 * Ethernet times a reachability probe and buckets the latency. The three system services are
 * looked up once at construction and reused on every call.
 */
package com.sky.core.player.sdk.debug.stats

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.sky.core.player.sdk.util.getActiveNetworkCapabilities
import java.io.IOException
import java.net.InetAddress

/**
 * Collects network signal quality related debug information
 */
@SuppressLint("MissingPermission")
class SignalDataCollector(
    context: Context,
    private val getWifiSignalStrength: (rssi: Int) -> Int = { rssi ->
        WifiManager.calculateSignalLevel(rssi, 5)
    },
) : StatsTracker<SignalQuality> {

    companion object {
        const val LOG_TAG = ""
        const val DEFAULT_MIN_LEVEL = 0
        const val DEFAULT_MAX_LEVEL = 0
        const val DEFAULT_LEVEL_COUNT = 0
        const val DEFAULT_BANDWIDTH = 0
        const val DEFAULT_LATENCY = 0
        const val DEFAULT_SIGNAL = 0
        /**
         * Ascending latency bounds in milliseconds: a 35 ms reply first fits 50 at index 1, giving
         * level 4 - 1 = 3, while 600 ms fits none and gives 0.
         */
        val LATENCY_THRESHOLDS_MS = intArrayOf(20, 50, 100, 200, 500)
        const val SOURCE_NAME = ""
        const val DEFAULT_TIMEOUT_MS = 0L
    }

    private val connectivityManager = context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager
    private val wifiManager = context.applicationContext.getSystemService(
        Context.WIFI_SERVICE
    ) as WifiManager
    private val telephonyManager = context.getSystemService(
        Context.TELEPHONY_SERVICE
    ) as TelephonyManager

    override suspend fun stats(): SignalQuality {
        val activeNetwork = connectivityManager.getActiveNetworkCapabilities()

        return if (activeNetwork != null) {
            // Kbps times 1024 gives bits per second, so 5000 Kbps becomes 5,120,000, and the Long
            // literal keeps the product in 64 bits.
            val downstreamBandwidth = activeNetwork.linkDownstreamBandwidthKbps * 1024L
            val upstreamBandwidth = activeNetwork.linkUpstreamBandwidthKbps * 1024L
            val signalStrength = readSignalLevel(activeNetwork)

            SignalQuality(
                downstreamBps = downstreamBandwidth,
                upstreamBps = upstreamBandwidth,
                signalStrength = signalStrength,
            )
        } else {
            // With no active network, bandwidth and signal all report zero rather than null.
            SignalQuality(
                downstreamBps = 0L,
                upstreamBps = 0L,
                signalStrength = 0
            )
        }
    }

    override fun tag(): String = LOG_TAG

    private fun readSignalLevel(network: NetworkCapabilities): Int = try {
        // Branches are tested in order, so a network reporting both Wi-Fi and cellular transport
        // takes the Wi-Fi branch.
        when {
            network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                getWifiSignalStrength(wifiManager.connectionInfo.rssi)
            }

            network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> readCellularSignalLevel()
            network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> measurePingLevel()
            else -> 0
        }
    } catch (e: SecurityException) {
        // A missing permission during any branch degrades to level 0 instead of failing the whole
        // snapshot.
        0
    }

    private fun measurePingLevel(): Int {
        val responseTime = try {
            val startTime = System.currentTimeMillis()
            // Blocks the calling thread for up to 500 ms while the probe runs.
            val isReachable = InetAddress.getByName(
                ""
            ).isReachable(500)

            if (isReachable) {
                System.currentTimeMillis() - startTime
            } else {
                // An unreachable host or an I/O error counts as 500 ms, which lands on the last
                // bound and yields level 0.
                500L
            }
        } catch (e: IOException) {
            500L
        }

        // Lower latency maps to a higher level, from 4 down to 0
        return LATENCY_THRESHOLDS_MS.indexOfFirst { threshold ->
            responseTime <= threshold
        }.let { index ->
            if (index >= 0) 4 - index else 0
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun readCellularSignalLevel(): Int = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        true -> telephonyManager.signalStrength?.level ?: 0
        false -> 0
    }
}
