package com.sky.core.player.sdk.prefetch

import android.net.Uri
import android.os.Looper
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import ads.tracking.AdsConfiguration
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
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.di.PrefetchCoreModule
import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.sessionController.PrefetchingControllerFactory
import com.sky.core.player.sdk.sessionController.SessionState2
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.UrlUtil
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strings.StringDecoder

/**
 * A prefetch session: its controller loads the item's playout ahead of playback (the session
 * precursor through the OVP session handler) and the registry lists it while it is ready; a new
 * prefetch of the same item or a release cancels it.
 */
@OptIn(InternalAddonApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrefetchingControllerTest {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    // The session's add-on manager, with no add-ons.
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

    // The device's capabilities (no device here: stereo AAC only).
    private val deviceCapabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader,
        arrayOf(HardwareCapabilities::class.java)
    ) { _, method, _ -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null } as HardwareCapabilities

    // The OVP integration is never reached: URL items are answered by the session handler itself.
    private val provider = Proxy.newProxyInstance(
        OvpIntegrationProvider::class.java.classLoader,
        arrayOf(OvpIntegrationProvider::class.java)
    ) { _, _, _ -> null } as OvpIntegrationProvider

    // The prefetch module with the core container's bindings that it reads (each of its tags aliased
    // to the one container, as the core injector binds itself).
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
    }

    private val registry: PlayoutRegistry by injector.instance()
    private val factory = PrefetchingControllerFactory(injector)

    private fun item(name: String, type: PlaybackType = PlaybackType.VOD): SessionItem =
        UrlSessionItem("http://127.0.0.1:8099/media/$name.mpd", type, DrmType.None)

    private fun prefetch(item: SessionItem): PrefetchingController =
        factory.createPrefetchingController(
            SessionParams(item, StageConfigState(AdsMode.STOP_AT_ADS), PlayerConfiguration(), SessionMetadata(), scope)
        ).apply { start() }

    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @After
    fun tearDown() {
        scope.cancel()
    }

    @Test
    fun preparedPrefetchIsListedUntilReplacedOrReleased() {
        val title = item("title")
        val first = prefetch(title)
        runUntil { registry.playoutFor(title) != null }

        // Loaded and ready: listed under its item, and its session can hand the playout over.
        assertSame(first, registry.playoutFor(title))
        assertEquals(PrefetchState2.Idle, first.item)
        assertTrue(first.getSessionController()!!.canPrefetch(title))

        // A second prefetch of the same item releases the first, which leaves the list; the new one
        // takes its place.
        val second = prefetch(title)
        runUntil { registry.playoutFor(title) === second }
        assertEquals(PrefetchState2.Loading, first.item)
        assertNull(first.getSessionController())
        assertEquals(1, registry.playouts().size)

        // Releasing cancels it: the list is empty.
        second.release()
        assertNull(registry.playoutFor(title))
        assertTrue(registry.playouts().isEmpty())
        assertNull(second.getSessionController())
    }

    @Test
    fun prefetchWhosePlayoutFailsIsNeverListed() {
        val download = item("title", PlaybackType.Download)
        val failed = prefetch(download)
        runUntil { failed.getSessionController() == null }

        // The OVP handler builds no playout from URLs for a download.
        assertTrue((failed.item as PrefetchState2.Error).error is IllegalArgumentException)
        assertNull(registry.playoutFor(download))
    }
}
