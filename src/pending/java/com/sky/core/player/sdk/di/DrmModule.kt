package com.sky.core.player.sdk.di

import android.content.Context
import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.VideoDebugEventHolder
import com.sky.core.player.sdk.debug.VideoDebugEventProviderImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerFactory
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SsaiAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LivePlayerPositionProvider
import com.sky.core.player.sdk.util.NetworkMonitorImpl
import com.sky.core.player.sdk.util.NetworkTypeProvider
import config.DebugConfig
import config.DebugConfigSource
import app.player.MediaDrmProviderImpl
import app.error.PlayerError
import player.scte.ScteSignalManager
import java.util.UUID
import kotlinx.coroutines.P_2
import org.kodein.di.bindings.d_2
import org.kodein.di.bindings.o_2
import org.kodein.type.TypeReference

/**
 * Dependency Injection module for DRM and media playback components
 * Defines how DRM-related components are created and their dependencies resolved
 */
object DrmModule {
    
    // Type token for UUID
    class UuidKeyTypeToken : TypeReference<UUID>()
    // Factory for the DRM scheme UUID
    private class UuidFactory : Function1<o_2<*>, UUID> {
        override fun invoke(builder: o_2<*>): UUID {
            // Every resolution returns getWidevineUuid(), so the MediaDrm built by MediaDrmFactory
            // always targets that scheme.
            return getWidevineUuid()
        }
        
        /**
         * Factories hold no state, so one shared instance serves every binding that uses them.
         */
        companion object {
            val instance = UuidFactory()
        }
    }

    // Type token for a list of event subscriptions
    class PlayerListTypeToken : TypeReference<List<PlayerEngineItemImpl.EventSubscription<*>>>()
    // Implementation of a factory that creates empty lists
    private class EmptyListFactory : Function1<o_2<*>, List<PlayerEngineItemImpl.EventSubscription<*>>> {
        override fun invoke(builder: o_2<*>): List<PlayerEngineItemImpl.EventSubscription<*>> {
            // Each invocation returns a new mutable list, so lists from separate invocations never
            // share subscriptions.
            return mutableListOf()
        }
        
        companion object {
            val instance = EmptyListFactory()
        }
    }

    // Type token for the MediaDrm interface
    class MediaDrmTypeToken : TypeReference<MediaDrm>()
    // Implementation of the MediaDrm factory
    private class MediaDrmFactory : Function1<o_2<*>, MediaDrm> {
        class UuidTypeToken : TypeReference<UUID>()

        /**
         * The scheme UUID is resolved first because it is passed as the argument of the second
         * lookup, which builds the MediaDrm for that scheme.
         */
        override fun invoke(builder: o_2<*>): MediaDrm {
            // Get the UUID of the DRM scheme we want to use
            val uuid = builder.o().x(
                org.kodein.type.d_2(org.kodein.type.q_2.h(UuidTypeToken().superType), UUID::class.java),
                cl.i_2.a(37900)
            )
            // Now get the MediaDrm instance for that UUID
            return builder.o().j(
                org.kodein.type.d_2(org.kodein.type.q_2.h(UuidKeyTypeToken().superType), UUID::class.java),
                org.kodein.type.d_2(org.kodein.type.q_2.h(MediaDrmTypeToken().superType), MediaDrm::class.java),
                null,
                uuid
            )
        }
        
        companion object {
            val instance = MediaDrmFactory()
        }
    }

    // Implementation of the configuration factory
    private class ConfigFactory : Function2<d_2<*>, DebugConfigSource, DebugConfig> {
        override fun invoke(builder: d_2<*>, arg: DebugConfigSource): DebugConfig {
            // The arguments are positional, so their order must match the DebugConfig constructor:
            // events, signals, then forwarded keys.
            return DebugConfig(
                arg.enabledEvents,
                arg.enabledSignals,
                arg.forwardedKeys
            )
        }

        companion object {
            val instance = ConfigFactory()
        }

        // Implementation of the MediaDrm-from-UUID factory
        private class MediaDrmFromUuidFactory : Function2<d_2<*>, UUID, MediaDrm> {
            override fun invoke(builder: d_2<*>, arg: UUID): MediaDrm {
                return try {
                    // MediaDrm throws UnsupportedSchemeException when the device has no support
                    // for the requested scheme; it is rethrown as PlayerError so callers handle
                    // one player error type instead of the platform exception.
                    MediaDrm(arg)
                } catch (e: UnsupportedSchemeException) {
                    throw PlayerError(cl.i_2.a(21722))
                }
            }

            companion object {
                val instance = MediaDrmFromUuidFactory()
            }
        }
    }

    // Implementation of the debug info factory
    private class DebugInfoFactory : Function2<d_2<*>, VideoDebugEventHolder, DeviceHealthCollector> {
        override fun invoke(builder: d_2<*>, arg: VideoDebugEventHolder): DeviceHealthCollector {
            // Only the event provider comes from the holder; the second dependency is resolved
            // from the container at creation time.
            return DeviceHealthCollector(
                arg.debugEventProvider,
                builder.a()
            )
        }

        companion object {
            val instance = DebugInfoFactory()
        }
    }

    // Type tokens for media components
    class HelioTypeToken : TypeReference<HelioVideoEngineBuilder>()
    private class HelioFactory : Function1<o_2<*>, HelioVideoEngineBuilder> {
        override fun invoke(builder: o_2<*>): HelioVideoEngineBuilder {
            // Each invocation creates a separate builder that shares no configuration with earlier
            // ones.
            return HelioVideoEngineBuilder()
        }

        companion object {
            val instance = HelioFactory()
        }
    }

    // Type token for the MediaDrm provider
    class DrmSetupTypeToken : TypeReference<MediaDrmProviderImpl>()

    // Factory for the video debug event provider
    private class DebugEventFactory : Function2<d_2<*>, HelioVideoEngineBuilder, VideoDebugEventProviderImpl> {
        override fun invoke(builder: d_2<*>, arg: HelioVideoEngineBuilder): VideoDebugEventProviderImpl {
            // The provider wraps the builder it receives, so it reports on that builder and not on
            // a new one.
            return VideoDebugEventProviderImpl(arg)
        }

        companion object {
            val instance = DebugEventFactory()
        }
    }

    // Type tokens for manager modules
    class ModuleTypeToken : TypeReference<ScteSignalManager>()
    private class ModuleFactory : Function1<o_2<*>, ScteSignalManager> {
        override fun invoke(builder: o_2<*>): ScteSignalManager {
            return ScteSignalManager()
        }

        companion object {
            val instance = ModuleFactory()
        }
    }

    // Type tokens for ad system components
    class AdBreakManagerTypeToken : TypeReference<SsaiAdBreakManager>()
    private class CsaiAdProviderFactory : Function1<o_2<*>, LivePlayerPositionProvider> {
        override fun invoke(builder: o_2<*>): LivePlayerPositionProvider {
            // The coroutine dependency is resolved under a tag, so only the binding registered
            // with that tag satisfies it.
            return LivePlayerPositionProvider(
                builder.o().x(
                    org.kodein.type.d_2(org.kodein.type.q_2.h(CoroutineTypeToken().superType), P_2::class.java),
                    cl.i_2.a(37931)
                )
            )
        }

        companion object {
            val instance = CsaiAdProviderFactory()
        }
    }

    // Type tokens for application-level components
    class SdkDataTypeToken : TypeReference<PlayerConfiguration2>()
    class CoroutineTypeToken : TypeReference<P_2>()
    private class ApplicationContextFactory : Function2<d_2<*>, Context, NetworkTypeProvider> {
        override fun invoke(builder: d_2<*>, arg: Context): NetworkTypeProvider {
            // The configuration is looked up with a null tag, which selects the untagged
            // PlayerConfiguration2 binding.
            val configuration = builder.o().x(
                org.kodein.type.d_2(org.kodein.type.q_2.h(SdkDataTypeToken().superType), PlayerConfiguration2::class.java),
                null
            )
            // Use the configured provider if it yields one, otherwise fall back to the default monitor
            return configuration.networkMonitorProvider?.invoke(arg)
                ?: NetworkMonitorImpl(arg.applicationContext)
        }

        companion object {
            val instance = ApplicationContextFactory()
        }
    }

    // Type token and factory for the player factory
    class PlayerTypeToken : TypeReference<PlayerFactory>()
    private class PlayerFactoryProvider : Function1<o_2<*>, PlayerFactory> {
        override fun invoke(builder: o_2<*>): PlayerFactory {
            return PlayerFactory(0)
        }

        companion object {
            val instance = PlayerFactoryProvider()
        }
    }
}
