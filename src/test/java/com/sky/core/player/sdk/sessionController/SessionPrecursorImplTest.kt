package com.sky.core.player.sdk.sessionController

import android.content.Context
import android.net.Uri
import appconfig.AppConfiguration
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.InternalAddonApi
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcherImpl
import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.AdvertAddonsCreator
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.PeacockAdvertAddonsCreator
import com.sky.core.player.sdk.addon.externalDisplay.DisplayConfig
import com.sky.core.player.sdk.common.AdsMode
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.EntitlementKey
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.di.PrefetchCoreModule
import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchState2
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.UrlUtil
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strings.StringDecoder

/**
 * The session precursor as a playback session takes over a prefetch that stopped at ads: the
 * prefetch's stages are replayed to it, and the ads step then runs and sends out the playout with
 * its ad breaks.
 */
@OptIn(InternalAddonApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionPrecursorImplTest {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    // The session's add-on manager, with no add-ons (no ads are loaded).
    private fun addonManager(): AddonManager {
        lateinit var injector: CommonDi
        injector = object : CommonDi {
            override val di: DI = DI {
                bind<BoundedBuffer<AddonResult>>() with singleton { BoundedBuffer<AddonResult>(10) }
                bind<CoroutineScope>(tag = StringDecoder.decode(39030)) with singleton { CoroutineScope(job + Dispatchers.IO) }
                bind<AddonErrorDispatcher>() with singleton { AddonErrorDispatcherImpl() }
                bind<List<AddonListener>>(tag = StringDecoder.decode(39729)) with singleton { emptyList<AddonListener>() }
                bind<AddonFactory>() with factory { configuration: AddonFactoryConfiguration -> AddonFactory(configuration, injector) }
                bind<AdvertAddonsCreator>() with factory { configuration: AddonFactoryConfiguration ->
                    PeacockAdvertAddonsCreator(configuration, injector)
                }
            }
        }
        return AddonManagerImpl(
            injector,
            AddonFactoryConfiguration(
                advertConfiguration = null,
                appConfiguration = AppConfiguration(false, "test", "GB", "key"),
                displayAddonsConfiguration = DisplayAddonsConfiguration(DisplayConfig(enabled = false), displayRecordCheck = false),
                eventBoundaryConfiguration = null,
                addonConfigurations = emptyList(),
            )
        )
    }

    private val deviceCapabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader,
        arrayOf(HardwareCapabilities::class.java)
    ) { _, method, _ -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null } as HardwareCapabilities

    private val provider = Proxy.newProxyInstance(
        OvpIntegrationProvider::class.java.classLoader,
        arrayOf(OvpIntegrationProvider::class.java)
    ) { _, _, _ -> null } as OvpIntegrationProvider

    private val injector: DI = DI {
        import(PrefetchCoreModule.createBinding(RuntimeEnvironment.getApplication()))
        for (tag in listOf(19273, 19306, 19326, 19332, 19348)) {
            bind<DI>(tag = StringDecoder.decode(tag)) with singleton { di }
        }
        bind<HardwareCapabilities>(tag = StringDecoder.decode(19333)) with factory { _: SessionState2 -> deviceCapabilities }
        bind<OvpSessionHandler>() with singleton { OVPServiceImpl(provider, di) }
        bind<ThreadScope>() with singleton { ThreadScope() }
        bind<UrlUtil>() with singleton { UrlUtil(di) }
        bind<Uri>(tag = StringDecoder.decode(10652)) with factory { uri: String -> Uri.parse(uri) }
        bind<AddonManager>() with factory { _: PlaybackIdentity -> addonManager() }
        // The ad manager's bindings.
        bind<PlayerConfiguration2>() with singleton { PlayerConfiguration2(EntitlementKey("provider", AppBrand.Now, "GB")) }
        bind<String>(tag = StringDecoder.decode(19283)) with singleton { "video/mp4" }
        bind<Pair<Int, Int>>(tag = StringDecoder.decode(39237)) with singleton { 1920 to 1080 }
        bind<Context>(tag = StringDecoder.decode(39248)) with singleton { RuntimeEnvironment.getApplication() }
    }

    private val item = UrlSessionItem("http://127.0.0.1:8099/media/title.mpd", PlaybackType.VOD, DrmType.None)

    private val states = mutableListOf<PrefetchState2>()

    private val precursor: SessionController3 = injector.direct.instance<SessionParams, SessionController3>(
        arg = SessionParams(item, StageConfigState(AdsMode.STOP_AT_ADS), PlayerConfiguration(), SessionMetadata(), scope)
    ).apply {
        setPrefetchEventListener(object : PrefetchEventListener {
            override fun onStateChanged(prefetchState: PrefetchState2) {
                states += prefetchState
            }

            override fun onProgress(item: String?, progress: Int) = Unit
        })
    }

    @After
    fun tearDown() {
        scope.cancel()
    }

    @Test
    fun playbackSessionTakesOverAPrefetchThatStoppedAtAds() {
        runBlocking {
            precursor.loadSovPlaybackSession(
                ovpRequestParams = CdnPenaltyState(journeyContext = PlaybackTrigger.PRE_FETCH),
                isPrefetchSession = true,
            )
        }
        // The prefetch holds its playout for the item, and sends nothing out yet.
        assertEquals(listOf<PrefetchState2>(PrefetchState2.Idle), states)
        assertTrue(precursor.canPrefetch(item))
        assertFalse(precursor.canPrefetch(UrlSessionItem("http://127.0.0.1:8099/media/other.mpd", PlaybackType.VOD)))
        assertTrue(precursor.pendingEvents.isEmpty())

        // The playback session gets what the prefetch sent (replayed) and then the ads step's
        // results, up to the playout.
        val sent = runBlocking {
            precursor.loadSovPlaybackSession(item)
            withTimeout(10_000) {
                precursor.prefetchEvents().transformWhile { emit(it); it !is PrefetchState.PrefetchStatePlayout }.toList()
            }
        }
        assertEquals(listOf(PrefetchState2.Idle, PrefetchState2.Started), states)
        val stages = listOf(SessionStage.AddonManagerInitStart, SessionStage.AnalyticsAddonsStarted, SessionStage.MakingPlayoutRequest)
        assertEquals(
            stages.map { PrefetchState.PrefetchStateSession(it) } +
                listOf(PrefetchState.PrefetchStateCode(null), PrefetchState.PrefetchStateSession(SessionStage.FetchingAds)),
            sent.dropLast(1)
        )
        assertEquals(stages, precursor.pendingEvents.toList())
        val playout = sent.last() as PrefetchState.PrefetchStatePlayout
        assertEquals("http://127.0.0.1:8099/media/title.mpd", playout.playoutResponse.session.streamUrl)
        assertTrue(playout.adBreakDataHolder.isEmpty())
    }
}
