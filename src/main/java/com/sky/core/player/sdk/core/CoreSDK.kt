package com.sky.core.player.sdk.core

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LifecycleOwner
import cl.StringDecoder
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.createCompletable
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.LogDelegateRegistry
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.PlayerViewContext
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.data.SdkConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.di.CoreInjectorImpl
import com.sky.core.player.sdk.downloads.DownloadManager
import com.sky.core.player.sdk.ovpService.OvpProviderBase
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.prefetch.PrefetchController
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.prefetch.Prefetcher
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import app.errors.PlayerError
import errors.PlayerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus
import kotlin.properties.Delegates
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import playback.PlaybackManager
import app.download.PlayoutResponse

/**
 * The constructor is private, so instances come only from the companion's getInstanceOrCreate.
 */
@Suppress("unused", "FunctionName", "FunctionParameterNaming")
class CoreSDK private constructor() {
    //region Properties
    @VisibleForTesting
    var coreDependencies: CoreSDKDependencies by Delegates.notNull()
        private set

    /**
     * Created on the first getNetworkStats call; later calls return the same object.
     */
    private val networkStatsProvider by lazy { NetworkStatsProvider() }

    /**
     * Provides Network Statistics for the current device.  This does NOT measure current network
     * speed, but rather static parameters such as maximum available bandwidth.
     */
    fun getNetworkStats(): NetworkStatsProvider = networkStatsProvider
    //endregion

    /**
     * DRM is always reported as supported.
     * @return true always
     */
    @Deprecated(message = "Legacy DRM check, always returns true now", replaceWith = ReplaceWith("true"))
    fun isDrmCheckPassed(): Boolean = true

    /**
     * Check if the [CoreSDK] is initialized.
     */
    fun isInitialized(): Boolean =
        try {
            // Reading a Delegates.notNull property before it is assigned throws
            // IllegalStateException, so this read is what tells whether dependencies were ever
            // set.
            coreDependencies
            true
        } catch (e: IllegalStateException) {
            false
        }

    /**
     * Secure decoder is always reported as supported.
     * @return true always
     */
    @Deprecated(message = "Legacy DRM check, always returns true now", replaceWith = ReplaceWith("true"))
    fun isSecureDecoderSupported(): Boolean = true

    /**
     * HDCP is always reported as supported.
     * @return true always
     */
    @Deprecated(message = "Legacy DRM check, always returns true now", replaceWith = ReplaceWith("true"))
    fun isHdcpCheckPassed(): Boolean = true

    /**
     * Create the prefetch session by provided playlists params and start it.
     *
     * @param applicationContext Application context.
     * @param sessionItem Asset instance to prefetch
     * @param prefetchingOptions The options for the prefetch session.
     * @param sessionOptions The options for the prefetch session.
     * @param sessionMetadata Optional metadata for tracking session information.
     * @param prefetchEventListener Optional listener for receiving updates on the status of prefetch events.
     *
     * @return The prefetch controller, which allows managing the prefetch session.
     */
    fun createPrefetchSession(
        applicationContext: Context,
        sessionItem: SessionItem,
        prefetchingOptions: StageConfigState,
        sessionOptions: SessionOptions = SessionOptions(),
        sessionMetadata: SessionMetadata? = SessionMetadata(),
        prefetchEventListener: PrefetchEventListener? = null
    ): PrefetchingController {
        // Unlike createPrefetcher, this builds the injector on demand from the application
        // context, so it works before initialize or configure.
        val coreInjector = initializeInjector(applicationContext).coreInjector.direct

        return SessionParams(
            sessionItem = sessionItem,
            prefetchingOptions = prefetchingOptions,
            sessionOptions = sessionOptions,
            sessionMetadata = sessionMetadata ?: SessionMetadata(),
            asyncCoroutineScope = coreInjector.instance<CoroutineScope>(tag = StringDecoder.decode(30451)) + SupervisorJob(),
            prefetchEventListener = prefetchEventListener
        ).let {
            // The controller is resolved from a factory keyed by its PrefetchSessionParams
            // argument and started before it is returned.
            coreInjector.instance<SessionParams, PrefetchingController>(arg = it)
        }.apply { start() }
    }

    /**
     * Creates prefetcher for the provided playout response
     *
     * @param playoutResponse     - Playout response DTO of the asset we want to prefetch configuration for.
     * @param bookmarkMs          - Playback bookmark of content.
     * @param cacheDurationFromBookmarkMs - Duration of the content from bookmark to prefetch.
     * @param minVideoQualityCap The minimum resolution selection cap to use during download.
     *
     * @return Prefetcher used for prefetching.
     */
    fun createPrefetcher(
        playoutResponse: PlayoutResponse,
        bookmarkMs: Long = 0L,
        cacheDurationFromBookmarkMs: Long = 10000L,
        minVideoQualityCap: VideoQualityCap = VideoQualityCap.getDefaultCap()
    ): Prefetcher {
        // Throws PlayerException if the SDK has not been initialized.
        val dependencies = requireDependencies()
        val injector = dependencies.coreInjector.direct
        // The default cacheDurationFromBookmarkMs of 10000 ms covers 10 seconds of content from
        // the bookmark.
        val prefetchSessionParams = PrefetchingComponentArgs(
            playoutResponse = playoutResponse,
            bookmarkMs = bookmarkMs,
            cacheDurationFromBookmarkMs = cacheDurationFromBookmarkMs,
            minVideoQualityCap = minVideoQualityCap,
            capabilities = dependencies.coreInjector.direct.instance(tag = StringDecoder.decode(30454))
        )
        return injector.instance<PrefetchingComponentArgs, Prefetcher>(arg = prefetchSessionParams)
    }

    fun initialize(
        configuration: PlayerConfiguration2,
        applicationContext: Context,
        videoPlatformIntegrationProvider: OvpProviderBase
    ) {
        // First we configure logger
        LogDelegateRegistry.configure(configuration.loggingConfiguration)
        // Forcing the reload discards any earlier dependencies; player data and the OVP service
        // are then set on the new injector.
        initializeInjector(applicationContext, isReloadForced = true)
            .coreInjector.apply {
                playerData = configuration
                ovpService = videoPlatformIntegrationProvider
            }
    }

    /**
     * Stops playback through the playback manager.
     */
    fun stopPlayback() {
        val dependencies = requireDependencies()
        dependencies.playbackManager.stop()
    }

    /**
     * Sets the SDK dependencies.
     */
    fun setDependencies(dependencies: CoreSDKDependencies) {
        // Once assigned, isInitialized reports true; a notNull delegate cannot be set back to
        // null.
        coreDependencies = dependencies
    }

    /**
     * Kept for API compatibility; only checks that the SDK is initialized.
     */
    @Deprecated(message = "Legacy DRM API, does nothing useful", replaceWith = ReplaceWith(""))
    fun setDrmConfiguration(drmConfiguration: Any? = null) {
        val dependencies = requireDependencies()
    }

    /**
     * Replaces the player configuration with one updated by the given addons configuration.
     *
     * @param configuration instance of [SdkConfiguration] with values received from endpoint
     */
    fun applyConfiguration(configuration: SdkConfiguration) {
        val dependencies = requireDependencies()
        // The current player data is read, merged with the remote addons and written back as a
        // replacement.
        dependencies.coreInjector.playerData =
            dependencies.coreInjector.playerData.withUpdatableAddons(configuration)
    }

    /**
     * Kept for API compatibility; checks that the SDK is initialized and reports success.
     */
    @Deprecated(message = "Legacy DRM API, returns immediately", replaceWith = ReplaceWith(""))
    fun registerLicense(
        userId: String? = null,
        licenseToken: String? = null,
        completable: SingleShotCallback<in Unit, in PlayerError> = createCompletable()
    ) {
        requireDependencies()
        // The success callback is reached only after the initialization check; an uninitialized
        // SDK throws and the completable is never called.
        completable.onSuccess(Unit)
    }

    /**
     * Stop current prefetching.
     */
    fun cancelPrefetching() {
        val dependencies = requireDependencies()
        dependencies.playbackManager.cancelPrefetching()
    }

    /**
     * Attach a playerController to the screen.
     * @param videoPlayerView The surface view where the player is attached.
     * @param activity Activity to attach playerController to.
     * @return PlayerController
     */
    fun attachPlayerController(
        videoPlayerView: VideoPlayerView,
        activity: Activity,
        lifecycle: LifecycleOwner? = null
    ): PlayerController {
        // Built from the activity's application context, not the activity, so the injector does
        // not keep the activity alive.
        val cvInjector = initializeInjector(
            applicationContext = activity.applicationContext
        )

        return buildPlayerController(
            coreInjector = cvInjector.coreInjector,
            videoPlayerView = videoPlayerView,
            activity = activity,
            lifecycle = lifecycle
        )
    }

    /**
     * Create the playback engine.
     * @param videoPlayerView The [VideoPlayerView] to initialize player engine options.
     * @return [PlayerEngine] that builder creates.
     */
    internal fun createPlaybackEngine(
        videoPlayerView: VideoPlayerView,
        playbackType: PlaybackType,
        getCustomPlayerCapabilities: ((HardwareCapabilities) -> HardwareCapabilities)? = null
    ): Player {
        val dependencies = requireDependencies()
        val injector = dependencies.coreInjector

        var capabilities =
            injector.direct.instance<HardwareCapabilities>(tag = StringDecoder.decode(30466))

        // The custom function receives the injected capabilities and its result replaces them;
        // without it the injected ones are used unchanged.
        getCustomPlayerCapabilities?.let { capability ->
            capabilities = capability(capabilities)
        }

        // The engine starts with the default player options; a session applies its own.
        val delegate = PlayerConfiguration()

        return PlayerSetup(
            videoPlayerView = videoPlayerView,
            capabilities = capabilities,
            configuration = delegate,
            playbackType = playbackType
        ).run {
            injector.direct.instance<PlayerSetup, AdPlaybackListener>(arg = this)
        }
    }

    /**
     * Kept for API compatibility; checks that the SDK is initialized and reports success.
     *
     * @param completable Callback for confirmation that operation is complete.
     */
    @Deprecated(message = "Legacy DRM API, returns immediately", replaceWith = ReplaceWith(""))
    fun cancelAll(completable: SingleShotCallback<in Unit, in PlayerError> = createCompletable()) {
        val dep = requireDependencies()
        completable.onSuccess(Unit)
    }

    /**
     * Process-wide holder; after setInstance(null), the next getInstanceOrCreate builds a new
     * CoreSDK that has no dependencies.
     */
    companion object {
        //region Properties
        @VisibleForTesting
        private var instance: CoreSDK? = null

        /**
         * Get instance or create new one
         */
        @JvmStatic
        fun getInstanceOrCreate() = instance ?: CoreSDK().also {
            instance = it
        }

        /**
         * Returns instance of [CoreSDK] or `null` if it's not created
         */
        fun getInstanceOrNull() = instance

        /**
         * Set the SDK instance
         */
        fun setInstance(sdk: CoreSDK?) {
            instance = sdk
        }
        //endregion

        //region Public Methods
        @JvmStatic
        fun getSdkVersion(): String {
            return StringDecoder.decode(10021)
        }

        @JvmStatic
        fun getVersion(): String {
            // This is the value handed to the injector as deviceVersion.
            return PlayerSdk.sdkName
        }
        //endregion
    }

    /**
     * Returns the download manager.
     */
    fun getDownloadManager(): DownloadManager {
        val dependencies = requireDependencies()
        return dependencies.downloadManager
    }

    /**
     * Current capabilities used by the player.
     * */
    fun getPlayerCapabilities(): HardwareCapabilities {
        return requireDependencies().capabilities
    }

    /**
     * Returns list of prefetch sessions that are registered locally.
     */
    @Suppress("UNCHECKED_CAST")
    fun getPrefetchSessions(): Map<SessionItem, PrefetchController> = requireDependencies()
        .coreInjector
        .prefetchManager
        .playouts() as Map<SessionItem, PrefetchController>

    @Synchronized
    fun shutdown(completable: SingleShotCallback<in Unit, in PlayerError> = createCompletable()) {
        val dependencies = requireDependencies()
        // The caller's success callback runs before the injector is released.
        completable.onSuccess(Unit)
        getInstanceOrCreate().getDownloadManager()
        releaseCoreInjector(dependencies.coreInjector)
    }


    @Synchronized
    fun configure(
        applicationContext: Context,
        configuration: PlayerConfiguration2,
        completable: SingleShotCallback<in Unit, in PlayerError> = createCompletable()
    ) {
        LogDelegateRegistry.configure(configuration.loggingConfiguration)

        // Reuses the current injector if one exists and only replaces its player data; the logger
        // is configured first so setup is logged with the new settings.
        initializeInjector(applicationContext).coreInjector.playerData = configuration

        completable.onSuccess(Unit)
    }

    private fun initializeInjector(
        applicationContext: Context,
        isReloadForced: Boolean = false
    ): CoreSDKDependencies {
        // An existing injector is reused unless a reload is forced; only initialize forces one,
        // which replaces the previous dependencies with a fresh injector.
        if (!isInitialized() || isReloadForced) {
            // deviceVersion is lazy, so getVersion runs only when the injector first asks for it.
            CoreInjectorImpl(
                context = applicationContext,
                lazyUniqueDeviceId = lazy { getVersion() }
            ).let {
                // The SDK and KodeinHolder are handed the same injector, so both resolve from
                // one container.
                setDependencies(CoreSDKDependencies(it))
                KodeinHolder.kodein = it.di
            }
        }

        return coreDependencies
    }

    /**
     * Build the player controller.
     * @param coreInjector The dependency injector.
     * @param videoPlayerView The [VideoPlayerView] to initialize controller options.
     * @return [PlayerController]. that builder creates.
     */
    private fun buildPlayerController(
        coreInjector: DIAware,
        videoPlayerView: VideoPlayerView,
        activity: Activity,
        lifecycle: LifecycleOwner?
    ): PlayerController {
        val injector = coreInjector.direct

        return injector.instance<PlayerViewContext, PlayerController>(
            arg = PlayerViewContext(
                videoPlayerView = videoPlayerView,
                activity = activity,
                lifecycle = lifecycle?.lifecycle
            )
        )
    }

    /**
     * Public entry point used by most methods; throws PlayerException rather than
     * IllegalStateException when dependencies are missing.
     */
    fun requireDependencies(): CoreSDKDependencies {
        if (!isInitialized()) {
            throw PlayerException(
                tag = StringDecoder.decode(30468),
                message = StringDecoder.decode(30469)
            )
        }

        return coreDependencies
    }

    class CoreSDKDependencies(
        val coreInjector: CoreInjector
    ) : DIAware {

        /**
         * Shares the injector's container, so the delegated properties below are resolved lazily
         * from it on first access.
         */
        override val di: DI = coreInjector.di

        val playbackManager: PlaybackManager by instance()

        val downloadManager: DownloadManager by instance()

        val userAgent: String by instance(tag = StringDecoder.decode(10011))

        val capabilities: HardwareCapabilities by instance(tag = StringDecoder.decode(10012))
    }
}
