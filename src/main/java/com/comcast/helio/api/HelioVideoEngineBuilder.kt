/*
 * Collects engine settings through chained setters and assembles a HelioVideoEngine in build.
 * Event subscriptions are stored as type and callback pairs and attached to the shared
 * MultiEventSubscriptionManager only during build. Signal handlers go onto eventBus right away.
 * build initializes the player factory, bundles the settings into a PlayerBundle, and creates
 * playback controls, track selection, a metrics collector and the controllers from it. It wraps
 * them all in a PlayerFacade whose release delegates to the bundle. subscriptionManager and
 * eventBus belong to the builder, so every engine it builds shares them.
 */
package com.comcast.helio.api

import android.content.Context
import app.signal.Signal
import app.signal.SignalSubscriptionManager
import app.stream.ManifestSource
import com.comcast.helio.ads.SignalFetcher
import ads.preroll.HelioAdBreakData
import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerBundle
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.api.player.trackselection.AudioTrackFilter
import com.comcast.helio.controllers.DefaultPlaybackControlsProvider
import com.comcast.helio.controllers.DefaultVolumeControlsProvider
import com.comcast.helio.controllers.PlaybackControlsProvider
import com.comcast.helio.controllers.VolumeControlsProvider
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.performance.PerformanceMetricsCollector
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.MultiEventSubscriptionManager
import com.comcast.helio.util.ObservableCap

class HelioVideoEngineBuilder {
    private var audioTrackFilter: AudioTrackFilter? = null
    private var drmConfig: DrmConfig? = null
    private var asyncAltContentProvider: SignalFetcher? = null
    /**
     * Only its adaptation policy is read, in build.
     */
    private var playerSettings: PlayerConfig = PlayerConfig()
    private var livePrerollSetUpData: HelioAdBreakData? = null
    /**
     * The default factory gets a fresh PlayerConfig, independent of setPlayerSettings, and is not
     * wired to subscriptionManager.
     */
    private var playerComponentFactory: AbstractPlayerFactory = DefaultPlayerFactory(PlayerConfig())
    private var playbackControllerFactory: PlaybackControlsProvider =
        DefaultPlaybackControlsProvider()
    private var volumeControllerFactory: VolumeControlsProvider = DefaultVolumeControlsProvider()
    private var shouldAutoPlay = true
    private var observableCap: ObservableCap? = null
    /**
     * Public because the public inline addEventHandler must reach it; handlers attach here at
     * once, not in build.
     */
    val eventBus = SignalSubscriptionManager()
    private var resumePositionMs: Long = 0L
    private val subscriptionManager = MultiEventSubscriptionManager()
    /**
     * Pending subscriptions, replayed onto subscriptionManager in each build.
     */
    private val subscriptions = mutableListOf<Pair<Class<out Event>, (Event) -> Unit>>()

    @Suppress("UNUSED")
    inline fun <reified T : Event> subscribe(noinline subscription: (T) -> Unit): HelioVideoEngineBuilder {
        // The reified T supplies the event class, so callers write only the lambda.
        registerSubscription(
            T::class.java,
            subscription,
        )
        return this
    }

    fun <T : Event> registerSubscription(
        eventType: Class<T>,
        subscription: (T) -> Unit,
    ) {
        // The cast erases T so differently typed callbacks share one list; it holds only if each
        // callback is invoked with instances of its eventType.
        subscriptions.add(eventType to subscription as (Event) -> Unit)
    }

    @Suppress("UNUSED")
    inline fun <reified T : Signal<*>> addEventHandler(noinline handler: (T) -> Unit): HelioVideoEngineBuilder {
        eventBus.subscribe(
            T::class.java,
            handler,
        )
        return this
    }

    fun build(
        context: Context,
        media: ManifestSource,
        videoViewProvider: PlayerViewProvider,
    ): HelioVideoEngine {
        // The factory is initialized with the application context before the bundle that uses it
        // is created.
        playerComponentFactory.initialize(context.applicationContext)
        val playerBundle =
            PlayerBundle(
                videoViewProvider,
                media,
                eventBus,
                subscriptionManager,
                playerComponentFactory,
                drmConfig,
                asyncAltContentProvider,
                resumePositionMs,
                livePrerollSetUpData,
                observableCap,
                playerSettings.getAdaptationPolicy(),
                audioTrackFilter,
            )
        val playbackControls = playerBundle.createPlaybackControls()

        // Subscriptions attach after playback controls exist and before the collector and facade
        // are created; each build registers every stored pair again.
        for ((eventType, subscription) in subscriptions) {
            subscriptionManager.subscribe(eventType, subscription)
        }

        val trackSelectionController = playerBundle.createTrackSelectionController()
        // The collector reads events from the same subscriptionManager the subscriptions use.
        val collector =
            PerformanceMetricsCollector(subscriptionManager, playbackControls, playerComponentFactory)
        val playbackController = playbackControllerFactory.create(playbackControls)
        val volumeController = volumeControllerFactory.create(playbackControls)
        val facade =
            PlayerFacade(
                playbackControls,
                trackSelectionController,
                playbackController,
                volumeController,
                subscriptionManager,
                collector,
                playerBundle::release,
            )
        // Autoplay defaults to true unless setShouldAutoPlay changed it.
        facade.setPlayWhenReady(shouldAutoPlay)

        return facade
    }

    fun setAsyncAltContentProvider(asyncAltContentProvider: SignalFetcher): HelioVideoEngineBuilder {
        this.asyncAltContentProvider = asyncAltContentProvider
        return this
    }

    fun setAudioTrackFilter(audioTrackFilter: AudioTrackFilter?): HelioVideoEngineBuilder {
        this.audioTrackFilter = audioTrackFilter
        return this
    }

    fun setDrmConfig(drmConfig: DrmConfig?): HelioVideoEngineBuilder {
        this.drmConfig = drmConfig
        return this
    }

    fun setLivePrerollSetUpData(helioLivePrerollSetUpData: HelioAdBreakData?): HelioVideoEngineBuilder {
        this.livePrerollSetUpData = helioLivePrerollSetUpData
        return this
    }

    fun setPlaybackControllerFactory(playbackControllerFactory: PlaybackControlsProvider): HelioVideoEngineBuilder {
        this.playbackControllerFactory = playbackControllerFactory
        return this
    }

    fun setPlayerComponentFactory(playerComponentFactory: AbstractPlayerFactory): HelioVideoEngineBuilder {
        this.playerComponentFactory = playerComponentFactory
        // Only a factory passed here gets the builder's subscriptionManager.
        playerComponentFactory.eventSubscriptionManager = subscriptionManager
        return this
    }

    fun setPlayerSettings(playerSettings: PlayerConfig): HelioVideoEngineBuilder {
        this.playerSettings = playerSettings
        return this
    }

    /**
     * The value is passed to PlayerBundle; it defaults to 0.
     */
    fun setResumePositionMs(resumePositionMs: Long): HelioVideoEngineBuilder {
        this.resumePositionMs = resumePositionMs
        return this
    }

    fun setShouldAutoPlay(shouldAutoPlay: Boolean): HelioVideoEngineBuilder {
        this.shouldAutoPlay = shouldAutoPlay
        return this
    }

    fun setObservableCap(observableCap: ObservableCap?): HelioVideoEngineBuilder {
        this.observableCap = observableCap
        return this
    }

    fun setVolumeControllerFactory(volumeControllerFactory: VolumeControlsProvider): HelioVideoEngineBuilder {
        this.volumeControllerFactory = volumeControllerFactory
        return this
    }
}
