@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import android.os.Build
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.internal.util.LogLevel as AddonLogLevel
import com.sky.core.player.sdk.BuildConfig
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerFactory
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import auth.AuthService
import org.kodein.di.direct
import org.kodein.di.instanceOrNull
import com.sky.core.player.sdk.common.AudioTrackProvider
import com.sky.core.player.sdk.common.HighQualityBiasAudioTrackFilter
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.cvcue.CvCueTriggerControllerImpl
import com.sky.core.player.sdk.data.LogLevel
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.PlayerContext
import com.sky.core.player.sdk.data.TickerConfig
import com.sky.core.player.sdk.db.RoomDatabaseBase
import com.sky.core.player.sdk.db.SdkDatabasesImpl
import com.sky.core.player.sdk.downloads.DownloadEventManagerImpl
import com.sky.core.player.sdk.downloads.DownloadEventStream
import com.sky.core.player.sdk.downloads.DownloadManager
import com.sky.core.player.sdk.downloads.DownloadManagerImpl
import com.sky.core.player.sdk.networkStats.NetworkStatsCollector
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import com.sky.core.player.sdk.ovpService.OvpProviderBase
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.prefetch.PlayoutRegistry
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import com.sky.core.player.sdk.util.DefaultUserAgentProvider
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.UserAgentProvider
import app.id.IdProvider
import app.id.UuidIdProvider
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import timing.SystemTimeProvider
import timing.TimeProvider
import java.io.File
import java.util.Locale
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.sessionController.SessionCapabilities
import com.sky.core.player.sdk.sessionController.SessionState2
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.util.FileIo
import kotlin.reflect.KClass
import lazyBuffer.LazyBuffer
import org.kodein.di.bindings.BindingDI
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.bindings.Singleton
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.TypeReference
import org.kodein.type.typeToken
import org.kodein.type.generic

/**
 * Builds the SDK's Kodein container and exposes it as di. Both playerData and ovpService must be
 * assigned before any binding that reads them is resolved.
 */
class CoreInjectorImpl(
    context: Context,
    userAgentProvider: UserAgentProvider = DefaultUserAgentProvider,
    lazyUniqueDeviceId: Lazy<String>
) : DIAware, CoreInjector {

    /**
     * This is resolved from di on first access, not at construction.
     */
    override val prefetchManager: PlayoutRegistry by instance()
    /**
     * Delegates.notNull throws IllegalStateException if this is read before it is set.
     * OVPServiceImpl captures it once, when the OvpSessionHandler singleton is first created.
     */
    override var ovpService: OvpProviderBase by Delegates.notNull()
    override var playerData: PlayerConfiguration2 by Delegates.notNull()
    private var httpClient : OkHttpClient? = null
    private val coreModule =
        DI.Module(name = cl.i_2.a(2259) ) {
            bind<Boolean>(cl.i_2.a(463)) with singleton { BuildConfig.DEBUG }
            bind<TimeProvider>() with singleton { SystemTimeProvider() }
            // This is re-read on every lookup, so the latest assigned playerData is always
            // returned. Resolving it before assignment throws.
            bind<PlayerConfiguration2>() with provider { playerData }
            bind<Context>(cl.i_2.a(464) ) with singleton { context }
            bind<CoroutineDispatcher>(cl.i_2.a(465) ) with provider { Dispatchers.Main }
            bind<CoroutineDispatcher>(cl.i_2.a(466) ) with provider { Dispatchers.IO }
            bind<File>(cl.i_2.a(467) ) with provider { instance<Context>(cl.i_2.a(464)).cacheDir }
            bind<Channel<PlayerConfiguration2>>() with provider {
                // Each lookup returns a new channel. CONFLATED keeps only the newest unread
                // configuration.
                Channel(capacity = Channel.CONFLATED)
            }
            // Each call starts a separate ticker. For example, delayMillis 1000 with
            // initialDelayMillis 0 sends Unit immediately and then once per second until the
            // channel is cancelled.
            bind<ReceiveChannel<Unit>>() with factory { tickerConfig: TickerConfig ->
                ChannelProvider.instance(this, tickerConfig)
            }
            bind<RoomDatabaseBase>() with singleton {
                SdkDatabasesImpl(context)
            }
            bind<String>(cl.i_2.a(468) ) with singleton { Build.MODEL }
            bind<String>(cl.i_2.a(469) ) with singleton { Build.VERSION.RELEASE }
            bind<ThreadScope>() with provider { ThreadScope() }
            bind<OkHttpClient>() with provider {
                // The first unnamed lookup creates a plain client and caches it. Once the named
                // singleton below has been built, it replaces the cached value, so later unnamed
                // lookups return the client with the stats interceptor.
                httpClient ?: OkHttpClient().also { httpClient = it }
            }
            // If no client exists yet, this resolves the unnamed binding first, which also fills
            // httpClient. OkHttp's newBuilder shares that client's connection pool and dispatcher.
            bind<OkHttpClient.Builder>() with provider {
                (httpClient ?: instance<OkHttpClient>()).newBuilder()
            }
            // This is built only once and then stored as httpClient. From then on, builders and
            // unnamed lookups derive from this client.
            bind<OkHttpClient>(cl.i_2.a(470)) with singleton {
                instance<OkHttpClient.Builder>()
                    .addInterceptor(instance<NetworkStatsInterceptor>())
                    .build()
                    .also { httpClient = it }
            }
            bind<String>(cl.i_2.a(471) ) with provider { userAgentProvider.getUserAgent() }
            bind<IdProvider>() with singleton { UuidIdProvider() }
            bind<PlayheadTriggerController<PlayheadTrigger>>() with singleton { PlayerTriggerBinding(this) }
            bind<Pair<CoroutineDispatcher, CoroutineDispatcher>>() with provider { Pair(Dispatchers.Main, Dispatchers.IO) }
            bind<NetworkStatsCollector>() with singleton { NetworkStatsCollector(instance(cl.i_2.a(464)), instance()) }
            // The interceptor and every other NetworkStatsCollector lookup share the same
            // singleton collector.
            bind<NetworkStatsInterceptor>() with singleton { NetworkStatsInterceptor { this.instance<NetworkStatsCollector>() } }
            bind<AudioTrackProvider>() with factory { hardwareCapabilities: HardwareCapabilities ->
                HighQualityBiasAudioTrackFilter(hardwareCapabilities)
            }
            bind<CvCueTriggerController>() with singleton { CvCueHandlerBinding(this) }
            // The coroutine scopes the SDK reads: one on the main thread (as the session
            // controller reads it) and one in the background (as CoreSDK's prefetch reads it).
            bind<CoroutineScope>(strings.StringDecoder.decode(40493)) with provider(IoDispatcherProvider.instance)
            bind<CoroutineScope>(cl.StringDecoder.decode(30451)) with provider(DispatcherProvider.instance)
        }

    private val dataModule =
        DI.Module(name = cl.i_2.a(2260) , init = CapabilitiesModule::registerBindings)
    private val analyticsModule =
        DI.Module(name = cl.i_2.a(2261) , init = AndroidCoreModuleLambda )
    private val configModule =
        DI.Module(name = cl.i_2.a(2262) , init = UtilsModuleBindings)
    private val addonComponentsModule =
        DI.Module(name = cl.i_2.a(2263) ) {
            // The add-ons get the player's context with the user agent, the SDK's versions, the
            // app's own details from playerData and the device's language.
            bind<AddonConfig>() with factory { playerContext: PlayerContext ->
                val appInfo = playerData.configValue
                AddonConfiguration(
                    context = playerContext.context,
                    userAgentString = instance(cl.i_2.a(471)),
                    sdkVersion = CoreSDK.getSdkVersion(),
                    playerVersion = CoreSDK.getVersion(),
                    appName = appInfo.name,
                    appVersion = appInfo.version,
                    appBundleId = appInfo.bundleId,
                    appBuildId = appInfo.buildId,
                    deviceLanguage = Locale.getDefault().language,
                    okHttpClient = instance()
                )
            }
            // The log level is read from playerData on every call, so playerData must already be
            // set.
            bind<AddonManager>() with factory { playbackIdentity: PlaybackIdentity ->
                AddonManager(playbackIdentity, toLogLevel(playerData.loggingConfiguration.minLogLevel), this@CoreInjectorImpl.di)
            }
            // Hands out the add-on manager constructor itself, not an instance.
            bind<(PlaybackIdentity, AddonLogLevel, DI) -> AddonManager >() with provider {
                ::AddonManager
            }
        }
    private val ovpModule = DI.Module(name = cl.i_2.a(2264) ) {
        bind<OvpSessionHandler>() with singleton {
            OvpServiceBinding(this@CoreInjectorImpl)(this)
        }

    }
    private val loggingModule = DI.Module(cl.i_2.a(2265) , init = BookmarkModuleLambda)
    private val deviceModule = DI.Module(cl.i_2.a(2266) , init = DrmMainModule(lazyUniqueDeviceId))
    private val downloadModule = DI.Module(cl.i_2.a(2267) ) {
        bind<DownloadManager>() with singleton {
            // The injector itself is passed in, giving the download manager access to the whole
            // container.
            DownloadManagerImpl(this@CoreInjectorImpl)
        }
        bind<DownloadEventStream>() with singleton {
            DownloadServiceBinding.instance(this)
        }
    }
    private val settingsModule = DI.Module(name = cl.i_2.a(2268) , init = ConnectionMonitorModule)
    private val threadingModule = PlayerModule.provideBinding()
    private val schedulerModule = PlayerEngineModule.provideBinding()
    private val androidModule = PrefetchCoreModule.createBinding(context)
    /**
     * By default Kodein rejects a second binding for the same type and tag, so no two imported
     * modules may bind the same key.
     */
    override val di: DI =
        DI {
            bind<DIAware>(cl.i_2.a(475) ) with instance(this@CoreInjectorImpl)
            // The container itself, as PrefetchCoreModule's session parts read it.
            bind<DI>(strings.StringDecoder.decode(19273)) with provider { this@CoreInjectorImpl.di }
            import(analyticsModule)
            import(addonComponentsModule)
            import(loggingModule)
            import(settingsModule)
            import(coreModule)
            import(downloadModule)
            import(deviceModule)
            import(ovpModule)
            import(threadingModule)
            import(schedulerModule)
            import(configModule)
            import(androidModule)
            import(dataModule)
            import(CoreBindingModule.createModule())
            import(PlayerSdkModuleFactory.createModule(context))
            import(CdnCapInstructionsModule.provideBinding())
           }


    // Maps the SDK log level to the add-on log level.
    private fun toLogLevel(level: LogLevel): AddonLogLevel =
        when (level) {
            // The when is exhaustive, so adding a LogLevel value without a mapping stops
            // compilation.
            LogLevel.NONE -> AddonLogLevel.None
            LogLevel.VERBOSE -> AddonLogLevel.Verbose
            LogLevel.DEBUG -> AddonLogLevel.Debug
            LogLevel.INFO -> AddonLogLevel.Info
            LogLevel.WARN -> AddonLogLevel.Warning
            LogLevel.ERROR -> AddonLogLevel.Error
        }

    // Binds LazyBuffer as a synchronized singleton built from the Android context.
    private object AndroidCoreModuleLambda : (DI.Builder) -> Unit {
        /**
         * The cast from the captured Type to JVMTypeToken is unchecked; a mismatch would only show
         * when the binding is resolved.
         */
        @Suppress("UNCHECKED_CAST")
        override operator fun invoke(
            builder: DI.Builder,
        ): Unit {
            // Bound with no tag and no override flag. The true argument makes Singleton creation
            // synchronized, so concurrent first lookups run AndroidContextBindingLambda once.
            builder.Bind(
                generic<LazyBuffer>(),
                null,
                null,
            ) with Singleton(
                builder.scope,
                builder.contextType,
                builder.explicitContext,
                generic<LazyBuffer>(),
                null,
                true,
                AndroidContextBindingLambda,
            )
        }
    }

    /**
     * Resolves Context through a tagged lookup. If no Context is bound under that exact tag,
     * resolving LazyBuffer throws instead of building it.
     */
    private object AndroidContextBindingLambda : (NoArgBindingDI<Any>) -> LazyBuffer {
        @Suppress("UNCHECKED_CAST")
        override operator fun invoke(binding: NoArgBindingDI<Any>): LazyBuffer =
            LazyBuffer.getInstance(
                binding.directDI.Instance(
                    generic<Context>(),
                    cl.i_2.a(14604),
                ),
            )
    }

    /**
     * Subclassing TypeReference keeps the generic argument past erasure, and superType reads it
     * back at runtime. The bound and created types are separate tokens even though both name
     * LazyBuffer.
     */
    private class ComponentTypeToken() : TypeReference<LazyBuffer>()

    private class ComponentBindingTypeToken() : TypeReference<LazyBuffer>()

    private class AndroidContextTypeToken() : TypeReference<Context>()

    // Binds BookmarkService as a synchronized singleton.
    private object BookmarkModuleLambda : (DI.Builder) -> Unit {
        @Suppress("UNCHECKED_CAST")
        override operator fun invoke(
            builder: DI.Builder,
        ): Unit {
            builder.Bind(
                generic<BookmarkService>(),
                null,
                null,
            ) with Singleton(
                builder.scope,
                builder.contextType,
                builder.explicitContext,
                generic<BookmarkService>(),
                null,
                true,
                BookmarkFactory,
            )
        }
    }

    /**
     * Hands BookmarkService the container itself rather than resolved dependencies, so it performs
     * its own lookups later.
     */
    private object BookmarkFactory : (NoArgBindingDI<Any>) -> BookmarkService {
        override operator fun invoke(binding: NoArgBindingDI<Any>): BookmarkService =
            BookmarkService(binding.di)
    }

    private class BookmarkTypeToken() : TypeReference<BookmarkService>()

    private class BookmarkBindingTypeToken() : TypeReference<BookmarkService>()

    private class AddonManagerTypeToken() : TypeReference<AddonManager>()

    private class AddonManagerKClassTypeToken() : TypeReference<KClass<out AddonManager>>()

    /**
     * Each call builds a new SessionCapabilities from that session's options and item. Only
     * HardwareCapabilities comes from the container, again under a tag.
     */
    internal object CapabilitiesFactory : (BindingDI<*>, SessionState2) -> SessionCapabilities {
        @Suppress("UNCHECKED_CAST")
        override operator fun invoke(binding: BindingDI<*>, value: SessionState2): SessionCapabilities =
            SessionCapabilities(
                value.sessionOptions,
                value.sessionItem,
                binding.directDI.Instance(
                    generic<HardwareCapabilities>(),
                    cl.i_2.a(4072),
                ),
            )
    }

    private class CapabilitiesUtilTypeToken() : TypeReference<HardwareCapabilities>()

    private class CapabilitiesContextTypeToken() : TypeReference<Context>()

    private class CapabilitiesContextProviderTypeToken() : TypeReference<Context>()

    private class CapabilitiesContextReceiverTypeToken() : TypeReference<Context>()

    private class CapabilitiesContextHolderTypeToken() : TypeReference<Context>()

    private class CapabilitiesDataTypeToken() : TypeReference<PlayerConfiguration>()

    private class CapabilitiesUtilProviderTypeToken() : TypeReference<FileIo>()

    private class CapabilitiesDataProviderTypeToken() : TypeReference<PlayerConfiguration>()

    private class CapabilitiesUtilReceiverTypeToken() : TypeReference<FileIo>()

    private class RemoteConfigurationTypeToken() : TypeReference<ConfigurationCache>()

    private class CapabilitiesDataHolderTypeToken() : TypeReference<PlayerConfiguration>()

    private class CapabilitiesUtilHolderTypeToken() : TypeReference<FileIo>()
}

/**
 * Holds the Kodein binding lambdas as private nested objects, so each module or factory is a
 * single stateless instance.
 */

/**
 * Builds a session's add-on manager through the add-on manager factory, from the container: the
 * add-ons' context for the application context, the add-on configuration that the SDK
 * configuration makes (the session's display configuration first), the session's profile and
 * persona ids and delegate, the device id, the authentication service when one is bound, and the
 * log level.
 */
private fun AddonManager(playbackIdentity: PlaybackIdentity, logLevel: AddonLogLevel, di: DI): AddonManager {
    val direct = di.direct
    val sdkConfig = direct.instance<PlayerConfiguration2>()
    val factoryConfiguration = sdkConfig.createAddonFactoryConfiguration(
        direct.instance(cl.i_2.a(39488)),
        direct.instance(cl.i_2.a(39489))
    ).let {
        it.copy(displayAddonsConfiguration = playbackIdentity.displayAddonsConfiguration ?: it.displayAddonsConfiguration)
    }
    return AddonManagerFactory.create(
        deviceContext = direct.instance<PlayerContext, AddonConfig>(
            arg = PlayerContext(direct.instance(cl.i_2.a(39490)), PlayerConfiguration())
        ),
        addonFactoryConfiguration = factoryConfiguration,
        obfuscatedProfileIds = playbackIdentity.obfuscatedProfileIds,
        obfuscatedPersonaIds = playbackIdentity.obfuscatedPersonaIds,
        drmDeviceId = direct.instance(cl.i_2.a(39491)),
        addonManagerDelegate = playbackIdentity.addonManagerDelegate,
        playerMetadata = direct.instanceOrNull<AuthService>(),
        addonLoggingConfiguration = LogLevelConfig(logLevel),
    )
}
