/*
 * Checks the debug overlay's sampling under Robolectric, with every test sharing one view built
 * over a wrapping context. A recording chart, tagged with the memory collector's tag and added as
 * a child, receives the chart data the overlay publishes after startSampling. A recording registry
 * keeps the player listeners that sampling registers and removes. tearDown calls stopSampling
 * after each test, so no sampling outlives it. The traffic test uses its collector alone: it reads
 * the shadowed byte totals twice and expects the difference.
 */
package com.sky.core.player.sdk.debug

import android.content.Context
import android.content.ContextWrapper
import org.robolectric.RuntimeEnvironment
import cl.i_2
import com.sky.core.player.sdk.debug.chart.BaseChartView
import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.stats.MemoryStatsCollector
import com.sky.core.player.sdk.debug.stats.TrafficStatsCollector
import com.sky.core.player.sdk.debug.stats.TrafficTotals
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTrafficStats

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the overlay needs no app of its own
class DebugVideoViewTest {

    /**
     * The memory collector names its system service by a hidden string, which the stand-in decoder
     * leaves undecoded; a name the platform doesn't know gets the activity manager here.
     */
    private class TestContext(base: Context) : ContextWrapper(base) {
        /**
         * Returning itself keeps the overridden service lookup in force for code that asks this
         * context for its application context.
         */
        override fun getApplicationContext(): Context = this
        /**
         * A name the platform knows still gets its own service; only a null answer falls back.
         */
        override fun getSystemService(name: String): Any? =
            super.getSystemService(name) ?: super.getSystemService(Context.ACTIVITY_SERVICE)
    }

    /** A chart that keeps what the overlay hands it. */
    private class RecordingChartView(context: Context) : BaseChartView(context) {
        /**
         * Volatile so that a write from the thread that samples is seen by the test thread polling
         * in awaitData.
         */
        @Volatile
        var shown: List<ChartData>? = null

        /**
         * Keeps the list exactly as handed over, so an empty list from stopSampling replaces the
         * last samples and shows the chart was cleared.
         */
        override fun setData(data: List<ChartData>) {
            shown = data
        }
    }

    /** Keeps the listeners that the overlay has registered. */
    private class RecordingRegistry : PlayerListenerRegistry {
        /**
         * Held in registration order; removing drops the first equal entry.
         */
        val listeners = mutableListOf<PlayerListener>()
        override fun addListener(listener: PlayerListener) { listeners += listener }
        override fun removeListener(listener: PlayerListener) { listeners -= listener }
    }

    /**
     * The view gets the wrapped context rather than the application itself, so every lookup
     * through it goes through TestContext.
     */
    private val context = TestContext(RuntimeEnvironment.getApplication())
    private val view = DebugVideoView(context)

    @After
    fun tearDown() {
        // Runs after every test, including those that already stopped sampling, so a second
        // stopSampling in a row has to be harmless.
        view.stopSampling()
    }

    /**
     * Polls every 50 ms for up to 10 s until the chart holds a non-empty list; on timeout it
     * returns an empty list, so the size check fails instead of the test hanging.
     */
    private fun awaitData(chart: RecordingChartView): List<ChartData> {
        val end = System.currentTimeMillis() + 10_000L
        while (chart.shown.isNullOrEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        return chart.shown.orEmpty()
    }

    @Test
    fun `sampling shows the memory statistics on the chart tagged by the memory collector, and stopping clears it`() {
        // The chart carries the memory collector's tag, and that tag is what ties it to the memory
        // statistics the test expects.
        val chart = RecordingChartView(context).apply { tag = MemoryStatsCollector(context).tag() }
        view.addView(chart)

        view.startSampling()
        val data = awaitData(chart)

        // device memory in use, then the process's share, over the last 60 samples
        assertEquals(2, data.size)
        val (total, process) = data
        assertEquals(60, total.samples.size)
        assertTrue(total.legend!!.startsWith(i_2.a(1298)))
        assertTrue(total.samples.last() > 0f)
        assertTrue(process.samples.last() > 0f)
        // the samples before the first tick are empty
        assertEquals(-1f, total.samples.first())
        // the scale is the total memory, at least what is used
        assertTrue(total.max >= process.samples.last())

        // The check follows with no wait, so stopSampling has to hand the chart its empty list
        // before it returns.
        view.stopSampling()
        assertEquals(emptyList<ChartData>(), chart.shown)
    }

    @Test
    fun `sampling registers its trackers for player events and stopping removes them`() {
        val registry = RecordingRegistry()
        // Set before sampling starts, so startSampling registers its trackers with this registry.
        view.videoDebugEventProvider = registry
        // stopping before any sampling has nothing to remove
        view.stopSampling()

        view.startSampling()
        assertEquals(6, registry.listeners.size)

        // All six listeners registered by the start must go, leaving the list empty.
        view.stopSampling()
        assertEquals(emptyList<PlayerListener>(), registry.listeners)
    }

    @Test
    fun `stopping right after starting, before the sampling coroutine runs, does not crash it`() {
        // A copy-on-write list, because the handler runs on whichever thread failed while the test
        // thread reads the list afterwards.
        val failures = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // An exception thrown on another thread would not fail this test by itself, so the default
        // uncaught handler collects it instead.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
        try {
            // Fifty quick start and stop pairs make it likely that some stop lands before the
            // coroutine it follows has begun.
            repeat(50) {
                view.startSampling()
                view.stopSampling()
            }
            // Gives any launched sampling coroutine time to run, and to fail, before the handler
            // is restored.
            Thread.sleep(500)
        } finally {
            // Restored in finally so that a failure here does not leave later tests with the
            // collecting handler.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(emptyList<Throwable>(), failures)
    }

    @Test
    fun `the traffic collector reports the device's received and sent bytes as such`() {
        val traffic = TrafficStatsCollector()
        ShadowTrafficStats.setTotalRxBytes(1_000)
        ShadowTrafficStats.setTotalTxBytes(100)
        // This first read only sets the baseline of 1000 received and 100 sent; runBlocking is
        // used because stats suspends.
        runBlocking { traffic.stats() }
        ShadowTrafficStats.setTotalRxBytes(6_000)
        ShadowTrafficStats.setTotalTxBytes(300)

        val sample = runBlocking { traffic.stats() }
        // The second read reports the change since the first: 6000 - 1000 = 5000 bytes received
        // and 300 - 100 = 200 bytes sent.
        assertEquals(TrafficTotals(receivedInBytes = 5_000, sentInBytes = 200), sample.totalStats)
    }
}
