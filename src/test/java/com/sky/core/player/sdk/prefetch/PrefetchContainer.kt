package com.sky.core.player.sdk.prefetch

import android.net.Uri
import appconfig.AppConfiguration
import com.sky.core.player.addon.common.AddonFactory2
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
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.di.PrefetchCoreModule
import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.sessionController.SessionState2
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.UrlUtil
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.provider
import org.kodein.di.singleton
import org.robolectric.RuntimeEnvironment
import strings.StringDecoder

/**
 * The prefetch module with the core container's bindings that it reads (the one container, as the core
 * injector binds itself), the device's capabilities (no device here:
 * stereo AAC only), an OVP integration that is never reached (URL items are answered by the session
 * handler itself) and each session's add-on manager with no add-ons ([addonManager]);
 * [more] adds a test's own bindings.
 */
@OptIn(InternalAddonApi::class)
fun prefetchContainer(job: Job, more: DI.MainBuilder.() -> Unit = {}): DI {
    val deviceCapabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader,
        arrayOf(HardwareCapabilities::class.java)
    ) { _, method, _ -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null } as HardwareCapabilities
    val provider = Proxy.newProxyInstance(
        OvpIntegrationProvider::class.java.classLoader,
        arrayOf(OvpIntegrationProvider::class.java)
    ) { _, _, _ -> null } as OvpIntegrationProvider

    lateinit var container: DI
    container = DI {
        import(PrefetchCoreModule.createBinding(RuntimeEnvironment.getApplication()))
        bind<DI>(tag = StringDecoder.decode(19273)) with provider { container }
        bind<HardwareCapabilities>(tag = StringDecoder.decode(19333)) with factory { _: SessionState2 -> deviceCapabilities }
        bind<OvpSessionHandler>() with singleton { OVPServiceImpl(provider, di) }
        bind<ThreadScope>() with singleton { ThreadScope() }
        bind<UrlUtil>() with singleton { UrlUtil(di) }
        bind<Uri>(tag = cl.i_2.a(10652)) with factory { uri: String -> Uri.parse(uri) }
        bind<AddonManager>() with factory { _: PlaybackIdentity -> addonManager(job) }
        more()
    }
    return container
}

/**
 * A session's add-on manager as the add-on injector builds it, with [addons] as the SDK's add-ons and
 * its scope under [job].
 */
@OptIn(InternalAddonApi::class)
internal fun addonManager(job: Job, addons: List<AddonListener> = emptyList()): AddonManagerImpl {
    lateinit var injector: CommonDi
    injector = object : CommonDi {
        override val di: DI = DI {
            bind<BoundedBuffer<AddonResult>>() with singleton { BoundedBuffer<AddonResult>(10) }
            bind<CoroutineScope>(tag = StringDecoder.decode(39030)) with singleton { CoroutineScope(job + Dispatchers.IO) }
            bind<AddonErrorDispatcher>() with singleton { AddonErrorDispatcherImpl() }
            bind<List<AddonListener>>(tag = StringDecoder.decode(39729)) with singleton { addons }
            bind<AddonFactory>() with factory { configuration: AddonFactoryConfiguration -> AddonFactory(configuration, injector) }
            bind<AdvertAddonsCreator>() with factory { configuration: AddonFactoryConfiguration ->
                PeacockAdvertAddonsCreator(configuration, injector)
            }
        }
    }
    return AddonManagerImpl(injector, addonFactoryConfiguration())
}

/** The add-on factories' configuration of the tests' managers: no adverts, no display checks, the given add-ons. */
internal fun addonFactoryConfiguration(addonConfigurations: List<AddonFactory2> = emptyList()) = AddonFactoryConfiguration(
    advertConfiguration = null,
    appConfiguration = AppConfiguration(false, "test", "GB", "key"),
    displayAddonsConfiguration = DisplayAddonsConfiguration(DisplayConfig(enabled = false), displayRecordCheck = false),
    eventBoundaryConfiguration = null,
    addonConfigurations = addonConfigurations,
)
