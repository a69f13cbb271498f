/*
 * Registers DRM, player engine, ad break, debug, thumbnail, network, config and manifest patch
 * bindings on a Kodein builder, pairing each bound type with the type actually created and the
 * factory object that builds it. Three lifetimes are used: Singleton keeps one instance per scope,
 * Provider builds a fresh instance on each retrieval, and Factory builds a fresh instance from an
 * argument the caller passes at retrieval. Since Kodein resolves dependencies only when an
 * instance is retrieved, the bindings here can depend on one another through the container
 * regardless of registration order. bind must run while the DI container is still being built.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.media.MediaDrm
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.comcast.helio.source.dash.patch.MergerDashManifestPatcherImpl
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.PlayerListenerRegistry as PlayerStateManager
import com.sky.core.player.sdk.debug.VideoDebugEventHolder
import com.sky.core.player.sdk.debug.VideoDebugEventProviderImpl
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerFactory
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdBreakWatcher
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdCreationCallbacks
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManagerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManagerImpl as SsaiAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LiveCSAIPlayerPositionProviderImpl as LivePlayerPositionProvider
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.PlayerPositionProvider
import com.sky.core.player.sdk.playerEngine.playerBase.seek.PlaybackSeekConfig
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekControllerImpl
import com.sky.core.player.sdk.thumbnails.ThumbnailManagerImpl
import com.sky.core.player.sdk.thumbnails.ThumbnailProvider
import com.sky.core.player.sdk.thumbnails.ThumbnailRequest
import com.sky.core.player.sdk.util.NetworkTypeProvider
import config.DebugConfig as ConfigHandler
import config.DebugConfigSource as ConfigParameters
import app.player.MediaDrmProvider
import app.player.MediaDrmProviderImpl
import java.util.UUID
import dash.patch.ManifestUriSettings
import org.kodein.di.DI
import org.kodein.di.instance
import org.kodein.di.bindings.Factory
import org.kodein.di.bindings.Provider
import org.kodein.di.bindings.Singleton
import org.kodein.type.generic
import player.scte.ScteSignalManager
import strings.StringDecoder

/**
 * Registers the DRM, player engine, ad break, debug, thumbnail and manifest patch bindings.
 */
object DrmModuleBindings {
    /**
     * Adds every binding straight onto the given builder and returns nothing, so the caller owns
     * the builder and must finish building the container afterwards; each registration passes a
     * null tag unless stated otherwise, and a null override flag, which keeps the builder's
     * default override policy for duplicate keys.
     */
    fun bind(builder: DI.Builder) {
        // MediaDrmProvider resolves to a single MediaDrmProviderImpl per scope; the null reference
        // maker keeps default singleton holding, and the true flag synchronizes creation so
        // concurrent first retrievals still get one instance.
        builder
            .Bind<MediaDrmProvider>(
                generic<MediaDrmProvider>(),
                null,
                null
            )
            .with(
                Singleton(
                    builder.scope,
                    builder.contextType,
                    builder.explicitContext,
                    generic<MediaDrmProviderImpl>(),
                    null,
                    true,
                    ConfigFactory2.instance
                )
            )

        // Tagged UUID binding
        builder
            .Bind<UUID>(
                generic<UUID>(),
                StringDecoder.decode(
                    38622
                ),
                null
            )
            .with(
                Singleton(
                    builder.scope,
                    builder.contextType,
                    builder.explicitContext,
                    generic<UUID>(),
                    null,
                    true,
                    DrmModule.UuidFactory.instance
                )
            )
        // Untagged MediaDrm retrievals without an argument get one shared instance per scope from
        // DrmModule.MediaDrmFactory.instance, so every such consumer sees the same MediaDrm
        // object.
        builder
            .Bind<MediaDrm>(
                generic<MediaDrm>(),
                null,
                null
            )
            .with(
                Singleton(
                    builder.scope,
                    builder.contextType,
                    builder.explicitContext,
                    generic<MediaDrm>(),
                    null,
                    true,
                    DrmModule.MediaDrmFactory.instance
                )
            )

        // A second MediaDrm binding that does not clash with the one above, because a Kodein key
        // includes the argument type: retrieving MediaDrm with a UUID argument lands here and
        // builds a new MediaDrm on each call, while retrieving it without an argument hits the
        // singleton.
        builder
            .Bind(
                generic<MediaDrm>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<UUID>(),
                    generic<MediaDrm>(),
                    DrmModule.ConfigFactory.MediaDrmFromUuidFactory.instance
                )
            )
        // Retrieving AdPlaybackListener requires a PlayerSetup argument; each call builds a fresh
        // PlayerEngineItemImpl through PlayerFactory2.instance, so two retrievals with the same
        // setup still produce two separate objects.
        builder
            .Bind(
                generic<AdPlaybackListener>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<PlayerSetup>(),
                    generic<PlayerEngineItemImpl>(),
                    PlayerFactory2.instance
                )
            )

        // A SeekController is built per retrieval from the PlaybackSeekConfig the caller supplies,
        // producing a SeekControllerImpl, so seek behaviour is decided by the config passed in
        // rather than by container state.
        builder
            .Bind(
                generic<SeekController>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<PlaybackSeekConfig>(),
                    generic<SeekControllerImpl>(),
                    SeekStrategyFactory.instance
                )
            )
        // Provider takes no argument, so each PlayerPositionProvider retrieval yields a new
        // LivePlayerPositionProvider from DrmModule.CsaiAdProviderFactory.instance.
        builder
            .Bind(
                generic<PlayerPositionProvider>(),
                null,
                null
            )
            .with(
                Provider(
                    builder.contextType,
                    generic<LivePlayerPositionProvider>(),
                    DrmModule.CsaiAdProviderFactory.instance
                )
            )
        // AdBreakWatcher is a scope-wide singleton created as SsaiAdBreakManager, so all consumers
        // within one scope observe and share the same ad break state.
        builder
            .Bind(
                generic<AdBreakWatcher>(),
                null,
                null
            )
            .with(
                Singleton(
                    builder.scope,
                    builder.contextType,
                    builder.explicitContext,
                    generic<SsaiAdBreakManager>(),
                    null,
                    true,
                    AdBreakManagerFactory.instance
                )
            )

        // Unlike the watcher above, AdBreakManager is created per retrieval from an
        // AdCreationCallbacks argument, giving each caller its own CSAIAdBreakManagerImpl bound to
        // its callbacks.
        builder
            .Bind(
                generic<AdBreakManager>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<AdCreationCallbacks>(),
                    generic<CSAIAdBreakManagerImpl>(),
                    AdBreakControllerFactory.instance
                )
            )

        // Any untagged retrieval of List<*> without an argument resolves to this Provider, which
        // calls DrmModule.EmptyListFactory.instance on every retrieval.
        builder
            .Bind(
                generic<List<*>>(),
                null,
                null
            )
            .with(
                Provider(
                    builder.contextType,
                    generic<List<*>>(),
                    DrmModule.EmptyListFactory.instance
                )
            )
        // Each PlayerFactory retrieval gets a new instance from
        // DrmModule.PlayerFactoryProvider.instance.
        builder
            .Bind(
                generic<PlayerFactory>(),
                null,
                null
            )
            .with(
                Provider(
                    builder.contextType,
                    generic<PlayerFactory>(),
                    DrmModule.PlayerFactoryProvider.instance
                )
            )
        // HelioVideoEngineBuilder is created anew per retrieval, so builder configuration done by
        // one consumer is not seen by another.
        builder
            .Bind(
                generic<HelioVideoEngineBuilder>(),
                null,
                null
            )
            .with(
                Provider(
                    builder.contextType,
                    generic<HelioVideoEngineBuilder>(),
                    DrmModule.HelioFactory.instance
                )
            )

        // PlayerStateManager retrieval needs a HelioVideoEngineBuilder argument, which callers can
        // obtain from the Provider above; each call yields a new VideoDebugEventProviderImpl via
        // DrmModule.DebugEventFactory.instance.
        builder
            .Bind(
                generic<PlayerStateManager>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<HelioVideoEngineBuilder>(),
                    generic<VideoDebugEventProviderImpl>(),
                    DrmModule.DebugEventFactory.instance
                )
            )

        // ScteSignalManager is supplied fresh on every retrieval by
        // DrmModule.ModuleFactory.instance.
        builder
            .Bind(
                generic<ScteSignalManager>(),
                null,
                null
            )
            .with(
                Provider(
                    builder.contextType,
                    generic<ScteSignalManager>(),
                    DrmModule.ModuleFactory.instance
                )
            )
        // The lambda does not build the object itself: it retrieves ThumbnailManagerImpl from the
        // container with the same ThumbnailRequest as argument, so the result depends on whichever
        // binding the container holds for that type and argument.
        builder
            .Bind(
                generic<ThumbnailProvider>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<ThumbnailRequest>(),
                    generic<ThumbnailManagerImpl>(),
                    { request -> instance<ThumbnailRequest, ThumbnailManagerImpl>(arg = request) }
                )
            )

        // NetworkTypeProvider is built from the Context argument passed at retrieval, with a new
        // instance created on each call.
        builder
            .Bind(
                generic<NetworkTypeProvider>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<Context>(),
                    generic<NetworkTypeProvider>(),
                    DrmModule.ApplicationContextFactory.instance
                )
            )

        // DeviceHealthCollector is created per retrieval from the VideoDebugEventHolder the caller
        // passes in.
        builder
            .Bind(
                generic<DeviceHealthCollector>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<VideoDebugEventHolder>(),
                    generic<DeviceHealthCollector>(),
                    DrmModule.DebugInfoFactory.instance
                )
            )

        // ConfigHandler instances are built from a ConfigParameters argument by
        // DrmModule.ConfigFactory.instance, one new instance per retrieval.
        builder
            .Bind(
                generic<ConfigHandler>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<ConfigParameters>(),
                    generic<ConfigHandler>(),
                    DrmModule.ConfigFactory.instance
                )
            )

        // ManifestPatcher retrieval takes ManifestUriSettings and returns a new
        // MergerDashManifestPatcherImpl from DashPatchFactory.instance for each call.
        builder
            .Bind(
                generic<ManifestPatcher>(),
                null,
                null
            )
            .with(
                Factory(
                    builder.contextType,
                    generic<ManifestUriSettings>(),
                    generic<MergerDashManifestPatcherImpl>(),
                    DashPatchFactory.instance
                )
            )
    }
}
