/*
 * Shows a live debug overlay for a video player: it inflates a layout of charts and info panels
 * and, while sampling runs, reads a fixed set of statistics trackers once per second. Each tick
 * gathers one record per tracker in parallel, adds it to that tracker's bounded history, turns
 * each history into chart series keyed by the tracker's tag, and hands each series to the chart
 * view with that tag. A registry, if assigned, gets the trackers and the reachable InfoViews as
 * listeners so they receive player events, and stopSampling undoes this and clears all state. On
 * an orientation change the layout is inflated again, and InfoView state is carried across by view
 * id.
 */
package com.sky.core.player.sdk.debug

import android.content.Context
import android.content.res.Configuration
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import resources.R
import com.sky.core.player.sdk.debug.chart.BaseChartView
import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.stats.BufferTracker
import com.sky.core.player.sdk.debug.stats.ByteUsageTracker
import com.sky.core.player.sdk.debug.stats.CpuUsageTracker
import com.sky.core.player.sdk.debug.stats.MemoryStatsCollector
import com.sky.core.player.sdk.debug.stats.SignalDataCollector
import com.sky.core.player.sdk.debug.stats.StatsRecord
import com.sky.core.player.sdk.debug.stats.StatsTracker
import com.sky.core.player.sdk.debug.stats.TrafficStatsCollector
import com.sky.core.player.sdk.debug.transform.AllocationDataTransformer
import com.sky.core.player.sdk.debug.transform.BufferHealthDataTransformer
import com.sky.core.player.sdk.debug.transform.CpuDataTransformer
import com.sky.core.player.sdk.debug.transform.DataTransformer
import com.sky.core.player.sdk.debug.transform.MemoryDataTransformer
import com.sky.core.player.sdk.debug.transform.NetworkDataTransformer
import com.sky.core.player.sdk.debug.transform.SignalDataTransformer
import com.sky.core.player.sdk.debug.view.InfoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import app.collections.BoundedStack
import java.util.Stack

/**
 * JvmOverloads generates the one- to four-argument constructors used by XML inflation and by code;
 * the default style attribute and style resource are both zero.
 */
class DebugVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = ZERO_INT,
        defStyleRes: Int = ZERO_INT) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), PlayerListener {
    /**
     * Must be assigned before startSampling for the trackers and InfoViews to be registered; when
     * it is null, sampling still runs but nothing is added to or removed from a registry.
     */
    internal var videoDebugEventProvider: PlayerListenerRegistry? = null
    /**
     * The ticker channel that drives sampling; it is non-null only while sampling runs, which
     * makes repeat calls to startSampling do nothing.
     */
    private var samplingJob: ReceiveChannel<Unit>? = null

    /**
     * Runs the ticker and all data collection off the main thread; it is cancelled on detach.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Empty until setupCollectors assigns it, so stopping before any sampling removes no tracker.
     */
    private var collectors: Map<StatsTracker<*>, DataTransformer<*>> = emptyMap()
    /**
     * Keyed by tracker instance, so one tracker object ties together its history, its transformer
     * in collectors and its listener registration.
     */
    private val sampleBuffers: MutableMap<StatsTracker<*>, BoundedStack<StatsRecord?>> = mutableMapOf()
    /**
     * Keyed by tracker tag, which must match the tag of a BaseChartView in the layout for that
     * series to be drawn.
     */
    private var chartData: MutableMap<String, List<ChartData>> = mutableMapOf()

    /**
     * Read at init from the current configuration, so the first configuration change is compared
     * against the real starting orientation.
     */
    private var lastOrientation: Int = Configuration.ORIENTATION_UNDEFINED

    /**
     * All trackers are queried at once and awaited together, so every result of a tick is in hand
     * before any buffer changes. A disabled tracker still yields a null record, so each history
     * grows by one entry per tick. For example, with six trackers and one disabled, five records
     * and one null are pushed.
     */
    private suspend fun collectData() {
        collectors.map { entry ->
            scope.async {
                entry.key.takeIf { it.isEnabled() }?.let { collector ->
                    @Suppress("UNCHECKED_CAST")
                    val record = (collector as StatsTracker<StatsRecord>).stats()
                    entry.key to record
                } ?: (entry.key to null)
            }
        }.awaitAll().forEach {
            // If stopSampling has already cleared the map, the buffer is missing and the result is
            // dropped instead of being stored again.
            sampleBuffers[it.first]?.push(it.second)
        }
    }

    init {
        initViews()
        lastOrientation = resources.configuration.orientation
    }

    private fun initViews() {
        LayoutInflater
                .from(context)
                .inflate(R.layout.probe_debug_container, this)

        // At construction chartData is empty, so nothing is drawn. After a rotation rebuild, this
        // fills the new charts from the last transformed data without waiting for the next tick.
        applyChartData()
    }

    /**
     * Rebuilds every series from scratch: each tracker's whole history goes to its paired
     * transformer, and a tracker with no transformer gets an empty list. The loop walks a copy of
     * sampleBuffers, so removals during it don't change the iteration.
     */
    private fun updateChartData() {
        chartData.clear()
        sampleBuffers.toMap().entries.forEach { node ->
            chartData.put(node.key.tag(), collectors[node.key]?.let {
                @Suppress("UNCHECKED_CAST")
                (it as DataTransformer<StatsRecord?>).transform(node.value)
            }.orEmpty())
        }
    }

    private fun applyChartData() {
        chartData.toMap().entries.forEach {
            // findViewWithTag searches this view and all its descendants; a tag with no chart in
            // the current layout is skipped.
            val chartToPopulateLater: BaseChartView? = findViewWithTag(it.key)
            chartToPopulateLater?.let { chart ->
                chart.setData(it.value)
                // postInvalidate is used because this runs on the sampling coroutine, and it
                // schedules the redraw on the UI thread.
                chart.postInvalidate()
            }
        }
    }

    /**
     * Builds a new set of six trackers, each paired with the transformer that turns its history
     * into chart series. The instances are new on every call, so restarting sampling starts every
     * statistic over.
     */
    private fun setupCollectors() {
        val appCtx = context.applicationContext
        val trackers: Map<StatsTracker<*>, DataTransformer<*>> = mapOf(
                CpuUsageTracker() to CpuDataTransformer(),
                MemoryStatsCollector(appCtx) to MemoryDataTransformer(),
                ByteUsageTracker() to AllocationDataTransformer(),
                TrafficStatsCollector() to NetworkDataTransformer(),
                SignalDataCollector(appCtx) to SignalDataTransformer(),
                BufferTracker(1000L) to BufferHealthDataTransformer()
        )
        videoDebugEventProvider?.let { registry ->
            trackers.keys.forEach { tracker ->
                registry.addListener(tracker)
            }

            // Depth-first walk over the descendants: an InfoView is registered but not searched
            // further, so an InfoView nested inside another is never reached. The same walk is
            // repeated below for latency, rotation and stopping.
            val stack = Stack<View>()
            stack.addAll((0 until childCount).map { getChildAt(it) })
            while (stack.isNotEmpty()) {
                val view = stack.pop()
                if (view is InfoView) {
                    registry.addListener(view)
                } else if (view is ViewGroup) {
                    stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                }
            }
        }
        collectors = trackers
        // every tracker gets a history of 60 samples, initially empty
        trackers.forEach {
            sampleBuffers[it.key] = BoundedStack<StatsRecord?>(60).also { buf -> repeat(60) { buf.add(null) } }
        }
        // Makes chart series from the 60 empty entries; they are drawn only when the first tick
        // calls applyChartData.
        updateChartData()
    }

    /**
     * Views are matched by id in the newly inflated layout; a saved id with no InfoView there is
     * ignored.
     */
    private fun restoreChildState(state: List<Pair<Int, Parcelable>>) {
        state.forEach {
            findViewById<InfoView?>(it.first)?.restoreState(it.second)
        }
    }

    /**
     * Saves state only from InfoViews that have saving enabled, an id and a non-null saved state,
     * because restoring looks views up by id.
     */
    private fun saveChildState(): List<Pair<Int, Parcelable>> {
        val list = mutableListOf<Pair<Int, Parcelable>>()
        val stack = Stack<View>()
        stack.addAll((0 until childCount).map { getChildAt(it) })
        while (stack.isNotEmpty()) {
            val view = stack.pop()
            if (view is InfoView) {
                if (view.isSaveEnabled && view.id != View.NO_ID) {
                    val state = view.saveState()
                    if (state != null) {
                        list.add(view.id to state)
                    }
                }
            } else if (view is ViewGroup) {
                stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
            }
        }
        return list
    }

    /**
     * Of the listener callbacks here, only onLatency does any work; the rest are empty.
     */
    override fun onBufferConfig(minBufferMs: Long, maxBufferMs: Long, bufferForStartMs: Long) {
        //nop
    }

    override fun onVideoSize(width: Int, height: Int, pixelWidthHeightRatio: Float) {
        //nop
    }

    override fun onBitrate(index: Int, bitrate: Int) {
        //nop
    }

    override fun onDuration(totalDurationMs: Long) {
        //nop
    }

    override fun onFrameRate(fps: Float) {
        //nop
    }

    override fun onSecureChanged(isSecure: Boolean) {
        //nop
    }

    override fun onMemoryState(isLowMemory: Boolean, availableMb: Long, thresholdMb: Long) {
        //nop
    }

    override fun onMemoryUsage(javaMemMb: Int, appMemMb: Int, availableMemMb: Int, thresholdMemMb: Int, maxJavaMemMb: Int) {
        //nop
    }

    override fun onFramesDropped(count: Int) {
        //nop
    }

    /**
     * Passes the latency delta to every InfoView reached by the walk; this view keeps no latency
     * of its own.
     */
    override fun onLatency(deltaMs: Long) {
        val stack = Stack<View>()
        stack.addAll((0 until childCount).map { getChildAt(it) })
        while (stack.isNotEmpty()) {
            val view = stack.pop()
            if (view is InfoView) {
                view.onLatency(deltaMs)
            } else if (view is ViewGroup) {
                stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
            }
        }
    }

    override fun onBandwidth(kbps: Long) {
        //nop
    }

    override fun onPlaybackRate(rate: Float) {
        //nop
    }

    override fun onPlaybackSpeed(rate: Float) {
        //nop
    }

    /**
     * Only an orientation change rebuilds the layout; any other change just records the
     * orientation. Old InfoViews leave the registry before removeAllViews, so the registry keeps
     * no removed views, and the new ones are registered after their state is restored. Trackers,
     * histories and sampling keep running across the rebuild.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation != lastOrientation) {
            val infoViewsState = saveChildState()
            videoDebugEventProvider?.let { registry ->
                val stack = Stack<View>()
                stack.addAll((0 until childCount).map { getChildAt(it) })
                while (stack.isNotEmpty()) {
                    val view = stack.pop()
                    if (view is InfoView) {
                        registry.removeListener(view)
                    } else if (view is ViewGroup) {
                        stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                    }
                }
            }
            removeAllViews()
            initViews()
            restoreChildState(infoViewsState)
            videoDebugEventProvider?.let { registry ->
                val stack = Stack<View>()
                stack.addAll((0 until childCount).map { getChildAt(it) })
                while (stack.isNotEmpty()) {
                    val view = stack.pop()
                    if (view is InfoView) {
                        registry.addListener(view)
                    } else if (view is ViewGroup) {
                        stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                    }
                }
            }
        }
        lastOrientation = newConfig.orientation
    }

    override fun onDetachedFromWindow() {
        // Stopping first takes the trackers and InfoViews out of the registry before the scope
        // that runs sampling is cancelled.
        stopSampling()
        scope.cancel()
        super.onDetachedFromWindow()
    }

    override fun onSurfaceSize(width: Int, height: Int) {
        //nop
    }

    /**
     * setupCollectors runs before the ticker, so the trackers and buffers exist when the first
     * tick arrives one period later. Each tick then collects, transforms and draws in that order,
     * since drawing reads what the transform just wrote.
     */
    fun startSampling() {
        if (samplingJob == null) {
            setupCollectors()
            // ticks once per second
            val ticks = ticker(1000L, context = scope.coroutineContext)
            samplingJob = ticks
            scope.launch {
                for (tick in ticks) {
                    collectData()
                    updateChartData()
                    applyChartData()
                }
            }
        }
    }

    /**
     * Also works when sampling never started: with no channel and empty collectors, only the chart
     * clearing runs. Cancelling the channel ends the loop in startSampling, and since all maps end
     * up empty, the next startSampling rebuilds everything.
     */
    fun stopSampling() {
        samplingJob?.apply {
            cancel()
            samplingJob = null
        }
        videoDebugEventProvider?.let { registry ->
            collectors.keys.forEach { tracker ->
                registry.removeListener(tracker)
            }
            val stack = Stack<View>()
            stack.addAll((0 until childCount).map { getChildAt(it) })
            while (stack.isNotEmpty()) {
                val view = stack.pop()
                if (view is InfoView) {
                    registry.removeListener(view)
                } else if (view is ViewGroup) {
                    stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
                }
            }
        }

        // This walk doesn't depend on the registry, so charts are cleared even when none was
        // assigned.
        val stack = Stack<View>()
        stack.addAll((0 until childCount).map { getChildAt(it) })
        while (stack.isNotEmpty()) {
            val view = stack.pop()
            if (view is BaseChartView) {
                view.clearData()
            } else if (view is ViewGroup) {
                stack.addAll((0 until view.childCount).map { view.getChildAt(it) })
            }
        }
        collectors = emptyMap()
        sampleBuffers.clear()
        chartData.clear()
    }

    companion object {
        private const val ZERO_INT = 0
        const val ZERO_LONG = 0L
    }
}
