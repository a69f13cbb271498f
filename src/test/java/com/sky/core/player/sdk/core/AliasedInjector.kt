package com.sky.core.player.sdk.core

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.media.MediaDrm
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import androidx.media3.database.DatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheEvictor
import com.sky.core.player.sdk.util.SdkVersionChecker
import com.google.gson.Gson
import java.io.File
import java.io.InputStream
import okhttp3.OkHttpClient
import com.sky.core.player.sdk.sessionController.SessionState2
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.CoroutineScope
import com.sky.core.player.addon.common.internal.util.LogLevel as AddonLogLevel
import auth.AuthService
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerContext as PlayerContext2
import java.lang.ref.WeakReference
import org.kodein.di.instanceOrNull
import com.sky.core.player.sdk.data.LogLevel
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.di.DataContextScope
import com.sky.core.player.sdk.di.PlayerComponent
import com.sky.core.player.sdk.di.PlayerContext
import com.sky.core.player.sdk.di.PlayerContextScope
import com.sky.core.player.sdk.di.PlayerControllerInjector.PlayerSessionArgs
import org.kodein.di.Copy
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.on
import org.kodein.di.provider
import org.kodein.di.scoped

/**
 * The injector as CoreSDK built it, extended with the names the SDK reads under other
 * hidden-string numbers than it binds them (the stand-in decoder gives each number its own token,
 * the app's decoder one string for both), each joined to the SDK's own binding. Tests hand it to
 * CoreSDK with `sdk.setDependencies(CoreSDK.CoreSDKDependencies(AliasedInjector(injector)))`.
 */
class AliasedInjector(private val real: CoreInjector) : CoreInjector by real {
    override val di: DI = DI {
        // copied whole, so the modules' cached bindings resolve here, where the names meet
        extend(real.di, allowOverride = true, copy = Copy.All)
        // PlayerModule: the player component, its parent and the controller's debug flag
        bind<PlayerComponent>(tag = cl.i_2.a(22085)) with scoped(PlayerContextScope).multiton { context: PlayerContext ->
            di.on(context).direct.instance<PlayerContext, PlayerComponent>(tag = cl.i_2.a(304), arg = context)
        }
        bind<DIAware>(tag = cl.i_2.a(22103)) with provider { this@AliasedInjector }
        bind<Boolean>(tag = cl.i_2.a(22086)) with provider { instance<Boolean>(tag = cl.i_2.a(305)) }
        // CoreInjectorImpl: the application context, bound under 464
        for (n in intArrayOf(29888, 38647, 39248, 3980, 5807, 7837, 14469, 14604, 21283, 26060, 26132, 26705)) {
            bind<Context>(tag = cl.i_2.a(n)) with provider { instance<Context>(tag = cl.i_2.a(464)) }
        }
        // FlavorDependentModule: the player's capabilities, bound under 10999
        bind<HardwareCapabilities>() with provider { instance<HardwareCapabilities>(tag = cl.i_2.a(10999)) }
        for (n in intArrayOf(4072, 30466, 30454, 10012)) {
            bind<HardwareCapabilities>(tag = cl.i_2.a(n)) with provider { instance<HardwareCapabilities>(tag = cl.i_2.a(10999)) }
        }
        // CapabilitiesModule: a session's capabilities, bound under 239
        bind<HardwareCapabilities>(tag = cl.i_2.a(19333)) with factory { state: SessionState2 ->
            factory<SessionState2, HardwareCapabilities>(tag = cl.i_2.a(239))(state)
        }
        // CoreInjectorImpl: the main-thread coroutine scope, bound under the session controller's 40493,
        // and the background one, bound under CoreSDK's 30451
        for (n in intArrayOf(3563, 3564, 7000, 7864, 7928, 19703, 21187, 26069, 39763)) {
            bind<CoroutineScope>(tag = cl.i_2.a(n)) with provider { instance<CoroutineScope>(tag = cl.i_2.a(40493)) }
        }
        bind<CoroutineScope>(tag = cl.i_2.a(39030)) with provider { instance<CoroutineScope>(tag = cl.i_2.a(30451)) }
        // CoreInjectorImpl: the user agent, bound under 471
        for (n in intArrayOf(12421, 32754, 32854)) {
            bind<String>(tag = cl.i_2.a(n)) with provider { instance<String>(tag = cl.i_2.a(471)) }
        }
        // CoreInjectorImpl: the HTTP client, bound under 470; RemoteConfigurationModule: the remote
        // configuration's default file, bound under 32576, and its JSON reader, bound untagged
        for (n in intArrayOf(21186, 21190)) {
            bind<OkHttpClient>(tag = cl.i_2.a(n)) with provider { instance<OkHttpClient>(tag = cl.i_2.a(470)) }
        }
        // (the module opens that file by a raw resource id that the stand-in string loader leaves 0,
        // so the default configuration here is a plain one of our own, with no device capabilities)
        bind<InputStream>(tag = cl.i_2.a(21156)) with provider { DEFAULT_CONFIGURATION.byteInputStream() }
        bind<CoroutineScope>(tag = cl.i_2.a(21157)) with provider { instance<CoroutineScope>(tag = cl.i_2.a(30451)) }
        for (n in intArrayOf(21158, 21191)) {
            bind<Gson>(tag = cl.i_2.a(n)) with provider { instance<Gson>() }
        }
        // FlavorDependentModule: the display manager, bound untagged
        bind<display.DisplayManagerWrapper>(tag = cl.i_2.a(26040)) with provider { instance<display.DisplayManagerWrapper>() }
        // DrmModuleBindings: the DRM scheme, bound under 38622
        for (n in intArrayOf(12098, 37900)) {
            bind<java.util.UUID>(tag = cl.i_2.a(n)) with provider { instance<java.util.UUID>(tag = cl.i_2.a(38622)) }
        }
        // PrefetchCoreModule: the display size, bound under 15314 (a factory whose argument it ignores)
        bind<Pair<Int, Int>>(tag = cl.i_2.a(39237)) with provider { factory<Any, Pair<Int, Int>>(tag = cl.i_2.a(15314))(Unit) }
        // CoreInjectorImpl: a session's add-on manager, made from this container instead of the one
        // CoreInjectorImpl built (where these names don't meet)
        bind<AddonManager>(overrides = true) with factory { identity: PlaybackIdentity ->
            val level = when (instance<PlayerConfiguration2>().loggingConfiguration.minLogLevel) {
                LogLevel.NONE -> AddonLogLevel.None
                LogLevel.VERBOSE -> AddonLogLevel.Verbose
                LogLevel.DEBUG -> AddonLogLevel.Debug
                LogLevel.INFO -> AddonLogLevel.Info
                LogLevel.WARN -> AddonLogLevel.Warning
                LogLevel.ERROR -> AddonLogLevel.Error
            }
            // as AddonManagerFactory.create makes it, over its add-on injector joined as below
            val configuration = instance<PlayerConfiguration2>()
                .createAddonFactoryConfiguration(instance(tag = cl.i_2.a(39488)), instance(tag = cl.i_2.a(39489)))
                .let { it.copy(displayAddonsConfiguration = identity.displayAddonsConfiguration ?: it.displayAddonsConfiguration) }
            val addonInjector = AddonInjectorImpl(
                addonConfig = instance<PlayerContext2, AddonConfig>(arg = PlayerContext2(instance(tag = cl.i_2.a(39490)), PlayerConfiguration())),
                appConfiguration = configuration.appConfiguration,
                adConfiguration = configuration.advertConfiguration,
                obfuscatedProfileIds = identity.obfuscatedProfileIds,
                obfuscatedPersonaIds = identity.obfuscatedPersonaIds,
                drmDeviceId = instance(tag = cl.i_2.a(39491)),
                addonManagerDelegate = identity.addonManagerDelegate?.let { WeakReference(it) },
                playerMetadata = instanceOrNull<AuthService>(),
                addonLoggingConfiguration = LogLevelConfig(level),
            )
            AddonManagerImpl(AliasedAddonInjector(addonInjector), configuration)
        }
        // CoreInjectorImpl: the debug flag (463), the adverts' media type (39489), the application
        // context (464); DrmMainModule: the device id (498)
        bind<Boolean>(tag = cl.i_2.a(39488)) with provider { instance<Boolean>(tag = cl.i_2.a(463)) }
        bind<String>(tag = cl.i_2.a(19283)) with provider { instance<String>(tag = cl.i_2.a(39489)) }
        bind<Context>(tag = cl.i_2.a(39490)) with provider { instance<Context>(tag = cl.i_2.a(464)) }
        bind<String>(tag = cl.i_2.a(39491)) with provider { instance<String>(tag = cl.i_2.a(498)) }
        // UtilsModuleBindings: the SDK version checker, bound under 313
        for (n in intArrayOf(13779, 26133)) {
            bind<SdkVersionChecker>(tag = cl.i_2.a(n)) with provider { instance<SdkVersionChecker>(tag = cl.i_2.a(313)) }
        }
        // CacheModuleProvider: the prefetch cache and its parts, bound under 38629..38633;
        // DownloadModule: the download cache and its data source, bound under 15319 and 15316
        bind<File>(tag = cl.i_2.a(12414)) with provider { instance<File>(tag = cl.i_2.a(38630)) }
        bind<CacheEvictor>(tag = cl.i_2.a(12415)) with provider { instance<CacheEvictor>(tag = cl.i_2.a(38631)) }
        bind<DatabaseProvider>(tag = cl.i_2.a(12416)) with provider { instance<DatabaseProvider>(tag = cl.i_2.a(38632)) }
        bind<DefaultHttpDataSource.Factory>(tag = cl.i_2.a(12417)) with provider { instance<DefaultHttpDataSource.Factory>(tag = cl.i_2.a(38629)) }
        bind<DefaultHttpDataSource.Factory>(tag = cl.i_2.a(32733)) with provider { instance<DefaultHttpDataSource.Factory>(tag = cl.i_2.a(15316)) }
        bind<CacheDataSource.Factory>(tag = cl.i_2.a(26037)) with provider { instance<CacheDataSource.Factory>(tag = cl.i_2.a(15319)) }
        bind<CacheDataSource.Factory>(tag = cl.i_2.a(26038)) with provider { instance<CacheDataSource.Factory>(tag = cl.i_2.a(38633)) }
        // CoreInjectorImpl: the container PrefetchCoreModule's session parts get, bound under 19273
        // (the container is this one, so that its parts see these names too)
        bind<DI>(tag = cl.i_2.a(19273), overrides = true) with provider { this@AliasedInjector.di }
        for (n in intArrayOf(19306, 19326, 19332, 19348)) {
            bind<DI>(tag = cl.i_2.a(n)) with provider { this@AliasedInjector.di }
        }
        // PlayerControllerInjector: the session injector, read under 2517, bound under 24390
        bind<DIAware>(tag = cl.i_2.a(2517)) with scoped(DataContextScope).multiton { args: PlayerSessionArgs ->
            args.playerInjector.di.on(args.sessionItem).direct.instance<PlayerSessionArgs, DIAware>(tag = cl.i_2.a(24390), arg = args)
        }
    }

    private companion object {
        const val DEFAULT_CONFIGURATION = """{"commit-hash": "local", "commit-hash-short": "local",
            "timestamp": "2026-01-01T00:00:00Z", "mobile-capabilities": {}, "source": "DEFAULT"}"""
    }
}

/**
 * The add-on injector AddonManagerFactory builds for a session, extended with the names its
 * add-ons read under other hidden-string numbers than its modules bind them.
 */
internal class AliasedAddonInjector(real: CommonDi) : CommonDi {
    override val di: DI = DI {
        extend(real.di, allowOverride = true, copy = Copy.All)
        // CoreBindingFactory: the SDK's own add-ons, bound under 1634 (read by AddonFactory, which
        // that module builds over the injector it was made in, so this name reaches only lookups here)
        bind<List<AddonListener>>(tag = cl.i_2.a(39729)) with provider { instance<List<AddonListener>>(tag = cl.i_2.a(1634)) }
        // CoroutinesModule: the background scope, bound (as a factory whose argument it ignores) under 1599
        bind<CoroutineScope>(tag = cl.i_2.a(39030)) with provider { factory<Any, CoroutineScope>(tag = cl.i_2.a(1599))(Unit) }
    }
}

/**
 * The application as the SDK should get it in tests (`CoreSDK.initialize(configuration,
 * SdkTestContext(app), ovp)`): the SDK asks for system services under hidden-string names
 * (StringDecoder.decode(7673) for the UI mode service, ...), answered here with those services, and opens its bundled device
 * capability list by a raw resource id that the stand-in string loader leaves 0
 * (ResourceIds.StringIds), answered here with a list of our own that names no device.
 */
@Suppress("DEPRECATION")
class SdkTestContext(private val app: Context) : ContextWrapper(app) {
    private val resources = object : Resources(app.resources.assets, app.resources.displayMetrics, app.resources.configuration) {
        override fun openRawResource(id: Int): InputStream =
            if (id == 0) CAPABILITY_LISTS.byteInputStream() else super.openRawResource(id)
    }

    override fun getApplicationContext(): Context = this
    override fun getResources(): Resources = resources
    override fun getSystemService(name: String): Any? =
        app.getSystemService(SERVICES.entries.firstOrNull { (numbers, _) -> numbers.any { name == strings.StringDecoder.decode(it) } }?.value ?: name)

    private companion object {
        /** The services the SDK asks for under hidden names, by the numbers of those names. */
        val SERVICES = mapOf(
            listOf(4179, 7673, 10341) to Context.UI_MODE_SERVICE,
            listOf(26062) to Context.AUDIO_SERVICE,
            listOf(11010, 39720) to Context.CONNECTIVITY_SERVICE,
            listOf(10304, 10846, 16084) to Context.ACTIVITY_SERVICE,
            listOf(40707, 40846) to Context.DISPLAY_SERVICE,
        )
        const val CAPABILITY_LISTS = """{"schema": 1, "timestamp": 0, "capabilities": {}}"""
    }
}

/**
 * The device's DRM as the SDK reads its device id (`@Config(shadows = [DeviceDrmShadow::class])`):
 * under Robolectric a MediaDrm's properties are null, and the SDK's version is its device id.
 */
@Implements(MediaDrm::class)
class DeviceDrmShadow {
    @Implementation
    fun getPropertyByteArray(@Suppress("UNUSED_PARAMETER") name: String): ByteArray = "robolectric-device".toByteArray()
}
