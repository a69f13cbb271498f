/*
 * Forwards player and ad events to the Conviva SDK. After initialize creates a HandlerThread, SDK
 * calls are posted to it and run one at a time in posting order; before that, they run on the
 * caller's thread. setPlayerMetricsProvider builds the video analytics object, and reportAdSkipped
 * builds the ad analytics object from it; calls made before these objects exist are dropped by
 * their null-safe calls. Pause, resume, event and endSession calls wait in pendingBlocks until
 * initializeContentInfo starts the session. The adActive flag then decides whether metadata also
 * reaches the ad object.
 */
package com.sky.core.player.sdk.addon.conviva

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import ads3.AdBreakData
import ads3.AdInsertionType
import ads3.AdPlacementMode
import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaExperienceAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonConfiguration
import conviva.metadata.ConvivaMetadataKeys
import java.util.concurrent.ConcurrentLinkedQueue
import org.kodein.di.DI
import org.kodein.di.instance
import strings.StringDecoder

class ConvivaAnalyticsWrapperImpl(
    private val configuration: ConvivaConfiguration,
    private val isDebug: Boolean,
    di: DI,
) : ConvivaAnalyticsTracker {
    /**
     * Resolved from DI on first access; appContext casts it to AddonConfiguration, so any other
     * AddonConfig implementation throws ClassCastException when the context is first read.
     */
    private val addonProvider: AddonConfig by di.instance()

    // Blocks waiting for the playback session to be requested
    private val pendingBlocks: ConcurrentLinkedQueue<() -> Unit> = ConcurrentLinkedQueue()
    private val appContext: Context
        get() = (addonProvider as AddonConfiguration).context

    /**
     * Null until the block posted by setPlayerMetricsProvider runs, and replaced on each later
     * call to it.
     */
    private var videoAnalytics: ConvivaVideoAnalytics? = null
    /**
     * Built only by reportAdSkipped from whatever videoAnalytics holds at that moment, which may
     * still be null.
     */
    private var adAnalytics: ConvivaAdAnalytics? = null

    /**
     * Set by reportAdProgress and reportAdStart; cleared by startSession, reportAdBreak,
     * reportError and startPlayback. setMetadata reads it inside its handler block.
     */
    private var adActive: Boolean = false
    /**
     * Gates enqueueOrDispatch. The private startSession sets it to true, and release sets it back
     * to false.
     */
    private var sessionStarted: Boolean = false
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Holds the last value passed to setBitrate and stays -1 until then; reportAdStart sends it as
     * an ad metric.
     */
    private var bitrate: Int = -1

    private fun enqueueOrDispatch(block: () -> Unit) {
        if (sessionStarted) runOnHandler(block)
        else pendingBlocks.add(block)
    }

    /**
     * Posts the block when initialize has created a handler; otherwise it runs the block at once
     * on the calling thread.
     */
    private fun runOnHandler(block: () -> Unit) {
        val handler = handler
        if (handler != null) handler.post { block() } else block()
    }

    /**
     * Posts the request block first, then a 10 ms pause, then the queued blocks, so on the handler
     * thread the queued events run after the session request.
     */
    private fun startSession(block: () -> Unit) {
        runOnHandler(block)
        handler?.post { sleepTenMillis() }
        sessionStarted = true
        drainPendingBlocks()
    }

    private fun sleepTenMillis() {
        Thread.sleep(10L)
    }

    /**
     * Walks the queue in insertion order and removes each block after posting it, so every block
     * is dispatched once.
     */
    private fun drainPendingBlocks() {
        val iterator = pendingBlocks.iterator()
        while (iterator.hasNext()) {
            val block = iterator.next()
            if (block != null) {
                val handler = handler
                if (handler != null) handler.post { block() } else block()
            }
            iterator.remove()
        }
    }

    /**
     * Must be called before the other methods if they are to run off the caller's thread. The SDK
     * init itself is the first block on the new thread; debug builds also pass the gateway URL and
     * DEBUG log level.
     */
    override fun initialize() {
        val thread = HandlerThread(StringDecoder.decode(36964))
        thread.start()
        handler = Handler(thread.looper)
        handlerThread = thread
        runOnHandler {
            if (isDebug) {
                ConvivaAnalytics.init(
                    appContext,
                    configuration.customerKey,
                    mapOf(
                        StringDecoder.decode(11021) to configuration.gatewayUrl,
                        StringDecoder.decode(11022) to ConvivaSdkConstants.LogLevel.DEBUG,
                    )
                )
            } else {
                ConvivaAnalytics.init(appContext, configuration.customerKey)
            }
        }
    }

    /**
     * Reports playback requested. This only reaches the SDK if setPlayerMetricsProvider was called
     * earlier, because its block then runs first on the same handler.
     */
    override fun initializeContentInfo(info: Map<String, Any?>) {
        startSession {
            videoAnalytics?.reportPlaybackRequested(info)
        }
    }

    /**
     * toInt truncates, so a position past Int.MAX_VALUE wraps: 2_147_483_648 ms becomes
     * -2_147_483_648.
     */
    override fun updatePosition(positionMillis: Long) {
        setMetadata(StringDecoder.decode(36978), positionMillis.toInt())
    }

    /**
     * The field is written on the caller's thread before the metric is posted.
     */
    override fun setBitrate(toKbps: Int) {
        bitrate = toKbps
        setMetadata(StringDecoder.decode(36981), toKbps)
    }

    override fun reportDroppedFrames(droppedFrames: Int) {
        setMetadata(StringDecoder.decode(36958), droppedFrames)
    }

    override fun setPlayerState(playerState: String) {
        setMetadata(StringDecoder.decode(36960), playerState)
    }

    override fun setPlayerInfo(info: Map<String, Any>) {
        runOnHandler {
            videoAnalytics?.setPlayerInfo(info)
        }
    }

    override fun setContentInfo(info: Map<String, Any?>) {
        runOnHandler {
            videoAnalytics?.setContentInfo(info)
        }
    }

    /**
     * An empty map is ignored; a non-empty one is sent as content info.
     */
    override fun setAdConfig(adConfigData: Map<String, Any>) {
        adConfigData.takeIf { it.isNotEmpty() }?.let { setContentInfo(it) }
    }

    /**
     * Builds a fresh video analytics object on the handler thread and attaches a callback that
     * pulls metrics from provider.
     */
    override fun setPlayerMetricsProvider(provider: () -> Map<String, Any>) {
        runOnHandler {
            videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(appContext)
            videoAnalytics?.setCallback(
                MetricsCallback(this, provider)
            )
        }
    }

    /**
     * This public overload reports an ad skip and clears adActive; it is separate from the private
     * startSession(block).
     */
    override fun startSession() {
        runOnHandler {
            adAnalytics?.reportAdSkipped()
            adActive = false
        }
    }

    /**
     * Maps the placement mode and insertion type through the companion extension functions.
     */
    override fun reportAdBreakStart(adBreakData: AdBreakData) {
        runOnHandler {
            videoAnalytics?.reportAdBreakStarted(
                adBreakData.playerType.toConvivaAdPlayer(),
                adBreakData.eventSource.type.toConvivaAdType()
            )
        }
    }

    override fun reportAdBreak(adBreakData: AdBreakData) {
        runOnHandler {
            videoAnalytics?.reportAdBreakEnded()
            adActive = false
        }
    }

    override fun reportError(
        message: String,
        data: Map<String, Any?>,
    ) {
        runOnHandler {
            adAnalytics?.reportAdFailed(message, data)
            adActive = false
        }
    }

    /**
     * fatal selects FATAL severity; otherwise WARNING is reported.
     */
    override fun reportPlayerError(
        message: String,
        fatal: Boolean,
    ) {
        runOnHandler {
            videoAnalytics?.reportPlaybackError(
                message,
                if (fatal) ConvivaSdkConstants.ErrorSeverity.FATAL else ConvivaSdkConstants.ErrorSeverity.WARNING
            )
        }
    }

    /**
     * Sets adActive before reporting the ad as loaded, so later setMetadata blocks also go to the
     * ad object.
     */
    override fun reportAdProgress(data: Map<String, Any?>) {
        runOnHandler {
            adActive = true
            adAnalytics?.reportAdLoaded(data)
        }
    }

    /**
     * Reports loaded, then started, then a playing state and the stored bitrate, which is -1 if
     * setBitrate was never called.
     */
    override fun reportAdStart(adData: Map<String, Any?>) {
        runOnHandler {
            adActive = true
            adAnalytics?.apply {
                reportAdLoaded(adData)
                reportAdStarted(adData)
                reportAdMetric(StringDecoder.decode(10990), ConvivaMetadataKeys.STATE_PLAYING)
                reportAdMetric(StringDecoder.decode(10991), bitrate)
            }
        }
    }

    override fun reportAdEnd() {
        runOnHandler {
            videoAnalytics?.reportPlaybackEnded()
        }
    }

    /**
     * Links the new ad object to the current video object. It must run after
     * setPlayerMetricsProvider's block for that link to be non-null.
     */
    override fun reportAdSkipped() {
        runOnHandler {
            adAnalytics = ConvivaAnalytics.buildAdAnalytics(appContext, videoAnalytics)
        }
    }

    override fun startPlayback() {
        runOnHandler {
            adAnalytics?.reportAdEnded()
            adActive = false
        }
    }

    /**
     * Queued until the session starts, then dispatched in order with the other queued events.
     */
    override fun reportPlaybackPaused() {
        enqueueOrDispatch {
            videoAnalytics?.reportPlaybackEvent(ConvivaMetadataKeys.EVENT_USER_WAIT_STARTED)
        }
    }

    override fun reportPlaybackResumed() {
        enqueueOrDispatch {
            videoAnalytics?.reportPlaybackMetric(
                ConvivaSdkConstants.PLAYBACK.PLAYER_STATE,
                ConvivaSdkConstants.PlayerState.PLAYING
            )
        }
    }

    /**
     * positionMillis is not used; a null value is sent under the decoded key.
     */
    override fun setPlaybackPosition(positionMillis: Long) {
        setMetadata(StringDecoder.decode(36968), null)
    }

    override fun endSession() {
        enqueueOrDispatch {
            videoAnalytics?.reportPlaybackEvent(ConvivaMetadataKeys.EVENT_USER_WAIT_ENDED)
        }
    }

    override fun sendEvent(name: String, data: Map<String, Any?>) {
        enqueueOrDispatch {
            videoAnalytics?.reportPlaybackEvent(name, data)
        }
    }

    /**
     * Goes through the ad object, so it is dropped while adAnalytics is null.
     */
    override fun sendCustomEvent(name: String, data: Map<String, Any?>) {
        enqueueOrDispatch {
            adAnalytics?.reportPlaybackEvent(name, data)
        }
    }

    /**
     * While an ad is active, the metric goes to both the ad and video objects; otherwise only the
     * video object receives it.
     */
    override fun setMetadata(key: String, value: Any?) {
        runOnHandler {
            if (adActive) adAnalytics?.reportAdMetric(key, value)
            videoAnalytics?.reportPlaybackMetric(key, value)
        }
    }

    /**
     * The SDK objects are released on the handler thread after blocks already posted there.
     * HandlerThread.quitSafely lets those blocks run before the looper stops. Resetting
     * sessionStarted makes later event calls queue again.
     */
    override fun release() {
        runOnHandler {
            adAnalytics?.release()
            videoAnalytics?.release()
            ConvivaAnalytics.release()
        }
        handlerThread?.quitSafely()
        sessionStarted = false
    }

    /**
     * The SDK calls update to pull metrics. Each pass runs the provider on the handler thread and
     * reads the outer videoAnalytics at that moment, so it follows any rebuilt object.
     */
    internal inner class MetricsCallback(
        private val wrapper: ConvivaAnalyticsWrapperImpl,
        private val metrics: () -> Map<String, Any>,
    ) : ConvivaExperienceAnalytics.ICallback {

        override fun update() {
            wrapper.runOnHandler {
                metrics().forEach { (key, value) ->
                    videoAnalytics?.reportPlaybackMetric(key, value)
                }
            }
        }

        /**
         * Message updates from the SDK are ignored.
         */
        override fun update(message: String?) = Unit
    }

    private companion object {
        private const val ZERO_INT = 0
        private const val ZERO_LONG = 0L

        /**
         * Runs once when the class is initialized, before any instance can call
         * StringDecoder.decode.
         */
        init {
            StringDecoder.register(ConvivaAnalyticsWrapperImpl::class.java, 24)
        }

        /**
         * Both whens are exhaustive expressions with no else, so a new enum constant will not
         * compile until it is mapped here.
         */
        fun AdPlacementMode.toConvivaAdPlayer(): ConvivaSdkConstants.AdPlayer = when (this) {
            AdPlacementMode.Main -> ConvivaSdkConstants.AdPlayer.CONTENT
            AdPlacementMode.Separate -> ConvivaSdkConstants.AdPlayer.SEPARATE
        }

        fun AdInsertionType.toConvivaAdType(): ConvivaSdkConstants.AdType = when (this) {
            AdInsertionType.CSAI -> ConvivaSdkConstants.AdType.CLIENT_SIDE
            AdInsertionType.SSAI -> ConvivaSdkConstants.AdType.SERVER_SIDE
        }
    }
}
