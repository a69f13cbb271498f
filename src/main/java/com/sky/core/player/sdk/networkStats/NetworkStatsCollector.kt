/*
 * Collects per-request latency and throughput measurements and publishes their harmonic means
 * through state flows. Each record call drops non-positive input, appends to a synchronized list
 * capped at the window size, feeds the matching SampleWindow, and writes the flow only when that
 * window returns an average. Construction registers a default-network callback, so gaining or
 * losing a network clears all lists, windows and flows.
 */
package com.sky.core.player.sdk.networkStats

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import cl.i_2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Collections

class NetworkStatsCollector(
    private val context: Context,
    private val connectivityManager: ConnectivityManager,
) {

    /**
     * Last five accepted latencies in milliseconds, oldest first.
     */
    val latencies = Collections.synchronizedList(mutableListOf<Long>())

    /**
     * Last ten accepted throughput samples, oldest first.
     */
    val samples = Collections.synchronizedList(mutableListOf<NetworkStatsInterceptor.ThroughputSample>())

    // Harmonic mean of the last 5 latencies, reported once there are at least 2.
    private val latencyWindow = SampleWindow(minSize = 2, maxSize = 5)

    // Harmonic mean of the last 10 throughput samples.
    private val throughputWindow = SampleWindow(minSize = 10, maxSize = 10)

    /**
     * Null until the first average and after each reset. Because null averages are never written,
     * the flow keeps the last average between updates.
     */
    private val _latency = MutableStateFlow<Long?>(null)
    private val _throughput = MutableStateFlow<Long?>(null)

    val throughputFlow: StateFlow<Long?> = _throughput

    val latencyFlow: StateFlow<Long?> = _latency

    init {
        registerNetworkCallback()
    }

    @RequiresApi(24)
    private fun registerNetworkCallback() {
        // This requires API 24. Both callbacks clear state so that values measured on one network
        // do not mix into averages for the next.
        connectivityManager.registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = reset()

                override fun onLost(network: Network) = reset()
            },
        )
    }

    private fun registerReceiver() {
        ContextCompat.registerReceiver(
            context,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    reset()
                }
            },
            IntentFilter(i_2.a(3837)),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }


    fun recordLatency(latencyInMs: Long) {
        if (latencyInMs <= 0L) return
        // Lock the list so the size check, removal and add happen as one step and the list never
        // exceeds five entries.
        synchronized(latencies) {
            if (latencies.size == 5) latencies.removeFirst()
            latencies.add(latencyInMs)
        }
        latencyWindow.add(latencyInMs)
        // Example: latencies 100 and 300 give 2 / (1/100 + 1/300) = 150 ms.
        latencyWindow.average()?.let { _latency.value = it }
    }

    fun recordSample(sample: NetworkStatsInterceptor.ThroughputSample) {
        // Skipping zero elapsed time keeps bitsPerSecond from dividing by zero.
        if (sample.bytesTransferred <= 0 || sample.elapsedMs <= 0) return
        synchronized(samples) {
            if (samples.size == 10) samples.removeFirst()
            samples.add(sample)
        }
        throughputWindow.add(sample.bitsPerSecond)
        // Throughput appears only after ten samples.
        throughputWindow.average()?.let { _throughput.value = it }
    }

    companion object {
        private const val UNUSED_LATENCY_FLAG = 0
        private const val UNUSED_THROUGHPUT_FLAG = 0
        private const val UNUSED_SAMPLE_FLAG = 0
        private const val UNUSED_STATE_FLAG = 0

        init {
            i_2.a(NetworkStatsCollector::class.java, 678)
        }
    }

    /**
     * Resets the collector and state.
     */
    fun reset() {
        // After a reset, each average needs its window's minimum count of new values before the
        // flow shows a value again.
        latencies.clear()
        latencyWindow.clear()
        _latency.value = null
        samples.clear()
        throughputWindow.clear()
        _throughput.value = null
    }
}
