/*
 * Tests SessionControllerImpl as built by a real PlayerControllerInjector over a hand-made
 * player-level DI container. Most collaborators are recording proxies that return defaults and
 * note selected calls, and the prepared session is a stub SessionController3 that records each
 * load. startSession builds the controller, idles the main looper so posted work runs, and unwraps
 * it from its DelegatingSessionController by reflection. Each test then drives the controller and
 * idles the looper again before reading the statuses, errors, ad events or engine listeners
 * collected in the fields.
 */
package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener
import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdBreaks
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdStatus
import ads3.CompanionRenderMode
import ads3.ManifestSource
import android.app.Activity
import android.content.Context
import app.download.PlayoutResponse
import app.error.ErrorPredicate
import app.error.PlayerException
import app.errors.PlayerError
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.EntitlementKey
import com.sky.core.player.sdk.data.PlaybackSession
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.di.PlayerContext
import com.sky.core.player.sdk.di.PlayerControllerInjector
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchState2
import com.sky.core.player.sdk.sessionController.fsm.ErrorState
import com.sky.core.player.sdk.sessionController.fsm.WaitingForContentState
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.NetworkTypeProvider
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.addon.common.AddonCallbacks
import java.lang.reflect.Proxy
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The session controller as the player controller's injector builds it: started, its state machine
 * waits for content while the prepared session loads the item; player errors go through the
 * controller's rules (ignorable errors are dropped, others fail the session) and reach the
 * add-ons with the session's error code (the original code, where playback stood, the machine's
 * state, VSF before the video started); ad breaks reach the session's ad listeners, complete ones
 * scheduled, and a live stream whose breaks are all prerolls keeps them as its preroll.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionControllerImplTest {

    /**
     * Every status the controller reported through the session listener, in order.
     */
    private val statuses = mutableListOf<SessionState>()
    /**
     * Codes of the errors passed to the session listener.
     */
    private val playerErrors = mutableListOf<String>()
    /**
     * Codes the add-on manager received through nativePlayerDidError, after the session has
     * rewritten them.
     */
    private val addonErrors = mutableListOf<String>()
    /**
     * Each item and request parameters that the prepared session was asked to load.
     */
    private val loads = mutableListOf<Pair<SessionItem?, CdnPenaltyState>>()

    private val listener = object : SessionEventListener {
        override fun onStatusChanged(status: SessionState) { statuses += status }
        override fun onPlayerError(error: PlayerException) { playerErrors += error.code }
    }

    /**
     * Builds a proxy for interface T that passes each call's name and arguments to onCall. It
     * answers with a default for the return type: false, 0, 0L, an empty list for any List type,
     * or null for anything else.
     */
    private inline fun <reified T> recording(crossinline onCall: (String, Array<Any?>?) -> Unit = { _, _ -> }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            onCall(method.name, args)
            when {
                // Identity-based hashCode and equals keep each proxy a distinct element in
                // collections.
                method.name == "hashCode" -> System.identityHashCode(proxy)
                method.name == "equals" -> proxy === args?.get(0)
                method.returnType == java.lang.Boolean.TYPE -> false
                method.returnType == java.lang.Integer.TYPE -> 0
                method.returnType == java.lang.Long.TYPE -> 0L
                List::class.java.isAssignableFrom(method.returnType) -> emptyList<Any>()
                else -> null
            }
        } as T

    /**
     * Add-on manager handed out by the stub prepared session; it records only error codes.
     */
    private val addonManager: AddonManager = recording { name, args ->
        if (name == "nativePlayerDidError") addonErrors += (args!![0] as PlayerError).code
    }

    /**
     * Playback-state proxy that records nothing.
     */
    private val progress: SessionController4 = recording()

    // The listeners the engine holds, as its add and remove calls leave them.
    private val engineListeners = mutableListOf<Any?>()

    // The prepared session (the session precursor's place): it records what the controller loads.
    private val prepared = object : SessionController3 {
        // Throws if called, so these tests depend on the controller not asking for it.
        override fun getSessionState(): AdsRepository = throw UnsupportedOperationException()
        override fun setSessionOptions(newSessionOptions: PlayerConfiguration) {}
        // An empty queue, so there are no pending stages to replay.
        override val pendingEvents: Queue<SessionStage> = LinkedList()
        override fun addonManager(): AddonManager = addonManager
        override val playbackState: SessionController4 = progress
        // With no prefetch result and canPrefetch returning false, no prefetched content is
        // offered to the controller.
        override fun getPrefetchResult(sessionItem: SessionItem): ContentUrlProvider? = null
        override fun setPrefetchState(newState: PrefetchState2) {}
        override fun startPrefetch() {}
        override suspend fun prefetchEvents(): Flow<PrefetchState> = emptyFlow()
        override fun canPrefetch(sessionItem: SessionItem): Boolean = false
        override fun resume() {}
        override fun close() {}
        override suspend fun loadSovPlaybackSession(
            sessionItem: SessionItem?,
            addonManagerDelegate: AddonCallbacks?,
            ovpRequestParams: CdnPenaltyState,
            isPrefetchSession: Boolean,
            initialiseAddOnManager: Boolean,
            retry: Boolean,
        ) {
            // Records the load instead of performing it; the first test reads this as the
            // controller's initial request.
            loads += sessionItem to ovpRequestParams
        }
        override fun setPrefetchEventListener(prefetchEventListener: PrefetchEventListener?) {}
    }

    // The player-level container the controller's injector extends.
    private val player = object : DIAware {
        // Holds only the bindings that the controller's injector looks up at player level.
        override val di = DI {
            bind<ThreadScope>() with singleton { ThreadScope() }
            bind<PlayerConfiguration2>() with instance(PlayerConfiguration2(EntitlementKey("provider", AppBrand.Now, "GB")))
            // An Unconfined scope, so coroutines launched on it begin on the calling thread.
            bind<CoroutineScope>(tag = strings.StringDecoder.decode(40493)) with instance(CoroutineScope(Dispatchers.Unconfined))
            // Every SessionParams yields the same stub, so the controller always gets this
            // prepared session.
            bind<SessionController3>() with factory { _: SessionParams -> prepared }
            bind<Context>(tag = cl.i_2.a(26705)) with instance(org.robolectric.RuntimeEnvironment.getApplication())
            // A network provider with no type that ignores its listeners.
            bind<NetworkTypeProvider>() with factory { _: Context ->
                object : NetworkTypeProvider {
                    override val type: Int? = null
                    override fun addListener(listener: NetworkTypeProvider.Listener) {}
                    override fun removeListener(listener: NetworkTypeProvider.Listener) {}
                }
            }
            bind<CvCueTriggerController>() with instance(recording<CvCueTriggerController>())
            // The engine the controller drives (the engine items' binding).
            bind<HardwareCapabilities>() with instance(recording<HardwareCapabilities>())
            // Each PlayerSetup gets an engine proxy that mirrors its add and remove listener calls
            // into engineListeners.
            bind<AdPlaybackListener>() with factory { _: PlayerSetup ->
                recording<AdPlaybackListener> { name, args ->
                    if (name == "addPlayerListener") engineListeners += args!![0]
                    if (name == "removePlayerListener") engineListeners -= args!![0]
                }
            }
            // Only errors coded "IGNORED" count as ignorable.
            bind<ErrorPredicate>() with instance(object : ErrorPredicate {
                override fun isIgnorable(error: PlayerException) = error.code == "IGNORED"
            })
        }
    }

    /**
     * The VOD request that startSession uses by default.
     */
    private val item = ContentPlaybackRequest("content-1", assetType = PlaybackType.VOD)

    /**
     * Ad-listener calls, as "received:" or "updated:" followed by the break identifiers.
     */
    private val adEvents = mutableListOf<String>()

    private val adListener = object : AdEventListener {
        override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) { adEvents += "received:" + adBreaks.map { it.identifier } }
        override fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) { adEvents += "updated:" + adBreaks.map { it.identifier } }
    }

    /**
     * A one-ad SSAI break of adMs starting at startMs. An adMs of 0 gives a break with no ads and
     * zero total duration.
     */
    private fun adBreak(id: String, startMs: Long, type: AdBreakType, adMs: Long = 15_000L) =
        AdBreakData.SimpleAdBreak(
            identifier = id,
            ads = if (adMs > 0L) listOf(AdData("ad-$id", "ad-$id", null, adMs, status = AdStatus.Unwatched, positionWithinAdBreak = AdPodPosition(0, 1, type))) else emptyList(),
            totalDuration = adMs,
            positionWithinStream = AdPodPosition(0, 1, type),
            playerType = AdPlacementMode.Main,
            streamType = CompanionRenderMode.InStream,
            startTime = startMs,
            eventSource = AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix),
        )

    /**
     * Creates the controller for item through the injector's PlaybackSession factory, with the
     * test's session listener and ad listener.
     */
    private fun startSession(item: SessionItem = this.item): SessionControllerImpl {
        // A fully set-up activity hosts the VideoPlayerView that PlayerContext needs.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val injector = PlayerControllerInjector(PlayerContext(VideoPlayerView(activity), activity), player)
        val session = injector.di.direct.instance<PlaybackSession, SessionController2>(
            arg = PlaybackSession(item, PlayerConfiguration(), SessionMetadata(), listener, null, listOf(adListener), clearSession = {})
        )
        // Runs the work the controller posted while starting, so the tests see the state after
        // start-up.
        ShadowLooper.idleMainLooper()
        // The factory returns a DelegatingSessionController, whose private wrapped field holds the
        // SessionControllerImpl under test.
        val wrapped = DelegatingSessionController::class.java.getDeclaredField("wrapped")
            .apply { isAccessible = true }.get(session)
        return wrapped as SessionControllerImpl
    }

    @Test
    fun `a started session waits for content while the prepared session loads the item`() {
        val controller = startSession()

        assertTrue(controller.getFsm().state is WaitingForContentState)
        assertEquals(listOf(SessionState.WAITING_FOR_CONTENT), statuses)
        // First load: no PIN attempts yet, no journey context, no CDN to avoid.
        assertEquals(listOf<Pair<SessionItem?, CdnPenaltyState>>(item to CdnPenaltyState(0, null, null)), loads)
    }

    @Test
    fun `player errors, ignorable ones dropped, others fail the session and reach the add-ons with the session's code`() {
        val controller = startSession()

        // Coded "IGNORED", so the predicate marks it ignorable and neither the state nor the
        // listener changes.
        controller.onError(PlayerException("IGNORED", "skipped"))
        ShadowLooper.idleMainLooper()
        assertTrue(controller.getFsm().state is WaitingForContentState)
        assertEquals(emptyList<String>(), playerErrors)

        // An error reported by the engine gets the session's error code before the machine sees it:
        // main content (0), the machine's state, and VSF as the video never started.
        PlayerErrorReporter(PlayerError("E2", "engine"), controller).invoke()
        // The code is the original code, 0, the state's class name and VSF, joined by hyphens.
        assertEquals(listOf("E2-0-WaitingForContentState-VSF"), addonErrors)

        // "E1" is not ignorable, so it moves the machine to ErrorState.
        controller.onError(PlayerException("E1", "boom"))
        ShadowLooper.idleMainLooper()
        assertTrue(controller.getFsm().state is ErrorState)
        assertEquals(SessionState.ERRORED, statuses.last())
        assertEquals(listOf("E1"), playerErrors)
        // This error reaches the add-ons as plain "E1", without the suffixes added on the reporter
        // path.
        assertEquals("E1", addonErrors.last())
    }

    @Test
    fun `ad breaks reach the ad listeners, complete ones scheduled, and a live stream of prerolls keeps them as its preroll`() {
        // VOD: every break is announced; only complete breaks with ads are scheduled.
        val vod = startSession()
        // The empty mid-roll at 600,000 ms has no ads.
        vod.onAdBreak(AdBreaks(listOf(adBreak("pre", 0L, AdBreakType.PreRoll), adBreak("empty", 600_000L, AdBreakType.MidRoll, adMs = 0L)), emptyList(), emptyList()), ManifestSource.MEDIA_TAILOR_TRACKING)
        ShadowLooper.idleMainLooper()
        // One received event and one update carry both breaks; the last update holds only "pre",
        // the break that has ads.
        assertEquals(listOf("received:[pre, empty]", "updated:[pre, empty]", "updated:[pre]"), adEvents)

        // A live stream whose only breaks are prerolls: they are announced and kept as the preroll,
        // none is scheduled in the stream.
        adEvents.clear()
        val live = startSession(ContentPlaybackRequest("channel-1", assetType = PlaybackType.Linear))
        val preroll = adBreak("live-pre", 0L, AdBreakType.PreRoll)
        live.onAdBreak(AdBreaks(listOf(preroll), emptyList(), emptyList()), ManifestSource.MEDIA_TAILOR_TRACKING)
        ShadowLooper.idleMainLooper()
        // The last update is empty, because the live preroll is not scheduled in the stream.
        assertEquals(listOf("received:[live-pre]", "updated:[live-pre]", "updated:[]"), adEvents)
        // A preroll lookup returns the kept live preroll, even for a break with a different
        // identifier.
        assertSame(preroll, live.findMatchingAdBreak(adBreak("other", 0L, AdBreakType.PreRoll)))
    }

    @Test
    fun `the player a playout starts on reports its events to the session`() {
        val controller = startSession()

        // A playout from a plain URL makes the controller start an engine.
        controller.onPlayoutResponse(PlayoutResponse.createFromUrl("http://127.0.0.1/vod.mpd", PlaybackType.VOD))
        ShadowLooper.idleMainLooper()

        // The engine's listener list ends up holding exactly the controller, once.
        assertEquals(listOf<Any?>(controller), engineListeners)
    }
}
