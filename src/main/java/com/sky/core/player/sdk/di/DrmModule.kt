/*
 * Supplies dependency-injection wiring for thumbnails, DRM and playback helpers through a Kodein
 * module and a set of reusable binding functions. provideBinding builds a module whose one binding
 * turns each ThumbnailRequest into a ThumbnailManagerImpl backed by an OkHttp disk cache and an
 * in-memory bitmap LRU cache. The nested classes implement the function shapes Kodein bindings
 * use, either a NoArgBindingDI alone or a BindingDI plus one argument, and each keeps one
 * stateless shared instance in its companion; the TypeReference subclasses carry generic type
 * tokens. MediaDrmFactory chains two lookups, a tagged UUID and then a MediaDrm built from it,
 * which is the shape ConfigFactory.MediaDrmFromUuidFactory fills. The only state held is
 * WIDEVINE_UUID, read through getWidevineUuid.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.comcast.helio.offline.HelioDownloadService
import com.sky.core.player.sdk.thumbnails.ThumbnailManagerImpl
import com.sky.core.player.sdk.thumbnails.ThumbnailRequest
import java.io.File
import java.util.UUID
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.debug.DeviceHealthCollector
import com.sky.core.player.sdk.debug.VideoDebugEventHolder
import com.sky.core.player.sdk.debug.VideoDebugEventProviderImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerFactory
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManagerImpl as SsaiAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.LiveCSAIPlayerPositionProviderImpl as LivePlayerPositionProvider
import com.sky.core.player.sdk.util.NetworkMonitorImpl
import com.sky.core.player.sdk.util.NetworkTypeProvider
import config.DebugConfig
import config.DebugConfigSource
import app.player.MediaDrmProviderImpl
import app.errors.PlayerError
import player.scte.ScteSignalManager
import kotlinx.coroutines.CoroutineScope
import org.kodein.di.bindings.BindingDI
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeReference
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

/**
 * Being a Kotlin object, there is one DrmModule per process, so WIDEVINE_UUID is built once and
 * shared by every caller of getWidevineUuid.
 */
object DrmModule : DrmBindingProvider {

    private const val defaultId = 0L

    /**
     * Provides the DI module holding this module's bindings.
     */
    override fun provideBinding(): DI.Module =

        DI.Module(name = cl.i_2.a(2380), init = {
            bind<ThumbnailManagerImpl>() with factory { request: ThumbnailRequest ->
                val context: Context by di.instance(tag = cl.i_2.a(38647))
                // The same configured byte count sets both the in-memory LRU budget and the lower
                // bound of the disk cache.
                val cacheSize = request.thumbnailConfiguration.cacheSizeBytes
                // Disk cache of 500 MiB, or the configured size if that is larger
                val diskCacheSize = 524288000L.coerceAtLeast(cacheSize.toLong())
                // A new Cache object is made for every request, always over the same subdirectory
                // of the app cache directory.
                val cache = Cache(File(context.cacheDir, cl.i_2.a(38648)), diskCacheSize)
                // The injected builder gets this disk cache attached before build(), so thumbnail
                // HTTP responses are cached on disk by this client.
                val client = di.direct.instance<OkHttpClient.Builder>().cache(cache).build()
                // In-memory bitmap cache sized by the bytes each bitmap occupies
                val bitmapCache = object : LruCache<String, Bitmap>(cacheSize) {
                    // Weighing entries by allocationByteCount makes maxSize a byte budget rather
                    // than an entry count; the value must not change while a bitmap sits in the
                    // cache, or the cache's running total goes wrong.
                    override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
                }
                // The manager receives its own HTTP client and bitmap cache, together with the
                // download cache shared through HelioDownloadService.
                ThumbnailManagerImpl(
                    request.thumbnailConfiguration,
                    request.isDownload,
                    client,
                    HelioDownloadService.getCache(),
                    bitmapCache
                )
            }
        })

    /**
     * Built from its most and least significant 64-bit halves.
     */
    private val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)

    fun getWidevineUuid(): UUID {
        return WIDEVINE_UUID
    }

    
    // Type token for UUID
    class UuidKeyTypeToken : TypeReference<UUID>()
    // Factory for the DRM scheme UUID
    internal class UuidFactory : Function1<NoArgBindingDI<*>, UUID> {
        /**
         * The builder is ignored; every call returns the same UUID instance.
         */
        override fun invoke(builder: NoArgBindingDI<*>): UUID {
            return getWidevineUuid()
        }
        
        companion object {
            val instance = UuidFactory()
        }
    }

    // Type token for a list of event subscriptions
    class PlayerListTypeToken : TypeReference<List<PlayerEngineItemImpl.EventSubscription<*>>>()
    // Implementation of a factory that creates empty lists
    internal class EmptyListFactory : Function1<NoArgBindingDI<*>, List<PlayerEngineItemImpl.EventSubscription<*>>> {
        override fun invoke(builder: NoArgBindingDI<*>): List<PlayerEngineItemImpl.EventSubscription<*>> {
            // A new list on each call, so no two resolutions ever share one list.
            return mutableListOf()
        }
        
        companion object {
            val instance = EmptyListFactory()
        }
    }

    // Type token for the MediaDrm interface
    class MediaDrmTypeToken : TypeReference<MediaDrm>()
    // Implementation of the MediaDrm factory
    internal class MediaDrmFactory : Function1<NoArgBindingDI<*>, MediaDrm> {
        class UuidTypeToken : TypeReference<UUID>()

        /**
         * The order matters: the tagged UUID lookup must succeed before the second lookup, which
         * uses that UUID as the argument of an untagged UUID-to-MediaDrm factory binding; Kodein
         * throws if either binding is absent.
         */
        override fun invoke(builder: NoArgBindingDI<*>): MediaDrm {
            // Get the UUID of the DRM scheme we want to use
            val uuid = builder.directDI.Instance(
                generic<UUID>(),
                cl.i_2.a(37900)
            )
            // Now get the MediaDrm instance for that UUID
            return builder.directDI.Instance(
                generic<UUID>(),
                generic<MediaDrm>(),
                null,
                uuid
            )
        }
        
        companion object {
            val instance = MediaDrmFactory()
        }
    }

    // Implementation of the configuration factory
    internal class ConfigFactory : Function2<BindingDI<*>, DebugConfigSource, DebugConfig> {
        /**
         * The three fields are copied from the source as they are, with no checks or defaults.
         */
        override fun invoke(builder: BindingDI<*>, arg: DebugConfigSource): DebugConfig {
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
        internal class MediaDrmFromUuidFactory : Function2<BindingDI<*>, UUID, MediaDrm> {
            /**
             * The caller owns the returned MediaDrm and must release it, since it holds native DRM
             * resources. This class is nested inside ConfigFactory, so it is reached as
             * ConfigFactory.MediaDrmFromUuidFactory.
             */
            override fun invoke(builder: BindingDI<*>, arg: UUID): MediaDrm {
                return try {
                    MediaDrm(arg)
                } catch (e: UnsupportedSchemeException) {
                    // A scheme the device cannot handle becomes a PlayerError, so callers deal
                    // with one error type; only the message argument is passed on, not the
                    // original exception.
                    throw PlayerError(cl.i_2.a(21722))
                }
            }

            companion object {
                val instance = MediaDrmFromUuidFactory()
            }
        }
    }

    // Implementation of the debug info factory
    internal class DebugInfoFactory : Function2<BindingDI<*>, VideoDebugEventHolder, DeviceHealthCollector> {
        /**
         * The collector gets the holder's event provider and the container that resolved this
         * binding.
         */
        override fun invoke(builder: BindingDI<*>, arg: VideoDebugEventHolder): DeviceHealthCollector {
            return DeviceHealthCollector(
                arg.videoDebugEventProvider,
                builder.di
            )
        }

        companion object {
            val instance = DebugInfoFactory()
        }
    }

    // Type tokens for media components
    class HelioTypeToken : TypeReference<HelioVideoEngineBuilder>()
    internal class HelioFactory : Function1<NoArgBindingDI<*>, HelioVideoEngineBuilder> {
        /**
         * Every call yields a fresh engine builder, so no builder state is shared.
         */
        override fun invoke(builder: NoArgBindingDI<*>): HelioVideoEngineBuilder {
            return HelioVideoEngineBuilder()
        }

        companion object {
            val instance = HelioFactory()
        }
    }

    // Type token for the MediaDrm provider
    class DrmSetupTypeToken : TypeReference<MediaDrmProviderImpl>()

    // Factory for the video debug event provider
    internal class DebugEventFactory : Function2<BindingDI<*>, HelioVideoEngineBuilder, VideoDebugEventProviderImpl> {
        /**
         * Wraps the given engine builder, so the provider reports on the engine that this builder
         * creates.
         */
        override fun invoke(builder: BindingDI<*>, arg: HelioVideoEngineBuilder): VideoDebugEventProviderImpl {
            return VideoDebugEventProviderImpl(arg)
        }

        companion object {
            val instance = DebugEventFactory()
        }
    }

    // Type tokens for manager modules
    class ModuleTypeToken : TypeReference<ScteSignalManager>()
    internal class ModuleFactory : Function1<NoArgBindingDI<*>, ScteSignalManager> {
        /**
         * A new signal manager on every resolution; no instance is shared.
         */
        override fun invoke(builder: NoArgBindingDI<*>): ScteSignalManager {
            return ScteSignalManager()
        }

        companion object {
            val instance = ModuleFactory()
        }
    }

    // Type tokens for ad system components
    class AdBreakManagerTypeToken : TypeReference<SsaiAdBreakManager>()
    internal class CsaiAdProviderFactory : Function1<NoArgBindingDI<*>, LivePlayerPositionProvider> {
        override fun invoke(builder: NoArgBindingDI<*>): LivePlayerPositionProvider {
            // The tagged CoroutineScope is resolved at each invocation, so that binding must exist
            // by the time this factory runs.
            return LivePlayerPositionProvider(
                builder.directDI.Instance(
                    generic<CoroutineScope>(),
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
    class CoroutineTypeToken : TypeReference<CoroutineScope>()
    internal class ApplicationContextFactory : Function2<BindingDI<*>, Context, NetworkTypeProvider> {
        override fun invoke(builder: BindingDI<*>, arg: Context): NetworkTypeProvider {
            // An untagged PlayerConfiguration2 must be bound, or this lookup throws.
            val configuration = builder.directDI.Instance(
                generic<PlayerConfiguration2>(),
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
    internal class PlayerFactoryProvider : Function1<NoArgBindingDI<*>, PlayerFactory> {
        /**
         * Each invocation builds a new PlayerFactory.
         */
        override fun invoke(builder: NoArgBindingDI<*>): PlayerFactory {
            return PlayerFactory()
        }

        companion object {
            val instance = PlayerFactoryProvider()
        }
    }
}

/**
 * Dependency Injection module for DRM and media playback components
 * Defines how DRM-related components are created and their dependencies resolved
 */
