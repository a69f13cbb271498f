package com.sky.core.player.sdk.networkStats

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.sky.core.player.sdk.di.NetworkStatsMonitorBinding
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor.ThroughputSample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

/**
 * The SDK's network statistics, as its binding builds them over the device's connectivity: the
 * measured latency and throughput, and a fresh start on another network.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkStatsCollectorTest {

    @Test
    fun latencyAndThroughputAreAveragedOverTheirWindowsAndStartAgainOnAnotherNetwork() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val di = DI {
            bind<Context>(tag = cl.i_2.a(7837)) with instance(context)
            bind<ConnectivityManager>() with instance(connectivity)
            bind<NetworkStatsCollector>() with singleton(creator = NetworkStatsMonitorBinding)
        }
        val collector = di.direct.instance<NetworkStatsCollector>()

        // Latency: one measure is not enough; none of zero counts; two give their harmonic mean.
        collector.recordLatency(100)
        assertNull(collector.latencyFlow.value)
        collector.recordLatency(0)
        collector.recordLatency(300)
        assertEquals(150L, collector.latencyFlow.value)

        // Throughput: ten samples (256,000 bytes in 400 ms is 5,120,000 bit/s), an empty or
        // instant one left out.
        repeat(9) { collector.recordSample(ThroughputSample(256_000, 400)) }
        collector.recordSample(ThroughputSample(0, 400))
        collector.recordSample(ThroughputSample(256_000, 0))
        assertNull(collector.throughputFlow.value)
        collector.recordSample(ThroughputSample(512_000, 400))
        assertEquals(5_389_473L, collector.throughputFlow.value)

        // The device moves to another network: nothing measured on the old one is kept.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        assertNull(collector.latencyFlow.value)
        assertNull(collector.throughputFlow.value)
        assertTrue(collector.latencies.isEmpty() && collector.samples.isEmpty())
    }
}
