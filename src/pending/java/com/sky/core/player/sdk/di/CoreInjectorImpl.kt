package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.sessionController.SessionCapabilities
import com.sky.core.player.sdk.sessionController.SessionState
import com.sky.core.player.sdk.util.FileIo
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlin.reflect.KClass
import lazyBuffer.LazyBuffer
import org.kodein.di.DI
import org.kodein.di.bindings.BindingDI
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.bindings.Singleton
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.TypeReference
import org.kodein.type.typeToken

/**
 * Holds the Kodein binding lambdas as private nested objects, so each module or factory is a
 * single stateless instance.
 */
internal abstract class CoreInjectorImpl {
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
                GenericJVMTypeTokenDelegate(typeToken(ComponentTypeToken().superType) as JVMTypeToken<LazyBuffer>, LazyBuffer::class.java),
                null,
                null,
            ) with Singleton(
                builder.scope,
                builder.contextType,
                builder.explicitContext,
                GenericJVMTypeTokenDelegate(typeToken(ComponentBindingTypeToken().superType) as JVMTypeToken<LazyBuffer>, LazyBuffer::class.java),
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
                    GenericJVMTypeTokenDelegate(typeToken(AndroidContextTypeToken().superType) as JVMTypeToken<Context>, Context::class.java),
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
                GenericJVMTypeTokenDelegate(typeToken(BookmarkTypeToken().superType) as JVMTypeToken<BookmarkService>, BookmarkService::class.java),
                null,
                null,
            ) with Singleton(
                builder.scope,
                builder.contextType,
                builder.explicitContext,
                GenericJVMTypeTokenDelegate(typeToken(BookmarkBindingTypeToken().superType) as JVMTypeToken<BookmarkService>, BookmarkService::class.java),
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
     * Each call builds a new SessionCapabilities from that SessionState's options and data. Only
     * HardwareCapabilities comes from the container, again under a tag.
     */
    private object CapabilitiesFactory : (BindingDI<Any>, SessionState) -> SessionCapabilities {
        @Suppress("UNCHECKED_CAST")
        override operator fun invoke(binding: BindingDI<Any>, value: SessionState): SessionCapabilities =
            SessionCapabilities(
                value.options,
                value.data,
                binding.directDI.Instance(
                    GenericJVMTypeTokenDelegate(typeToken(CapabilitiesUtilTypeToken().superType) as JVMTypeToken<HardwareCapabilities>, HardwareCapabilities::class.java),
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
