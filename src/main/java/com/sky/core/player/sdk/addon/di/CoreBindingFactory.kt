/*
 * Registers the core addon dependencies into a Kodein DI builder when an instance is invoked as a
 * builder block. Values captured by the constructor become bindings. Singletons are built once,
 * providers and factories build per lookup, and multitons cache one object per argument. Several
 * String and Int bindings differ only by tags decoded through StringDecoder, so lookups must pass
 * the same tags. The auth service and callback reference are registered only when supplied, so
 * otherwise lookups for them find no binding.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import app.playback.AdProvider
import app.playback.AnalyticsVendor
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.DateHolder
import com.sky.core.player.addon.common.DateHolderImpl
import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.internal.util.Logger2 as Logger
import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcherImpl
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcherImpl
import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AdvertAddonsCreator
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.ralneTix.analytics.VmapAnalyticsFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.VmapAnalyticsFactoryImpl
import com.sky.core.player.sdk.addon.util.UrlUtil
import appconfig.AppConfiguration
import auth.AuthService
import java.lang.ref.WeakReference
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.provider
import org.kodein.di.singleton
import org.kodein.type.TypeReference
import strings.StringDecoder

/**
 * Implements the function type (DI.Builder) -> Unit, so it can be passed wherever a DI builder
 * block is expected, and the same instance can configure more than one container.
 */
internal class CoreBindingFactory(
    private val addonManagerAction: AuthService?,
    private val addonCallbacks: WeakReference<AddonCallbacks>?,
    private val addonConfig: AddonConfig,
    private val appName: String?,
    private val targetRendition: Int,
    private val appConfiguration: AppConfiguration,
    private val addonListeners: List<AddonListener?>?,
    private val addonInjector: AddonInjectorImpl,
    private val logLevelConfig: LogLevelConfig?,
    private val analyticsVendorNames: Map<AnalyticsVendor, String>,
    private val adProviderNames: Map<AdProvider, String>,
) : (DI.Builder) -> Unit {
    override fun invoke(block: DI.Builder) {
        with(block) {
            bind<AddonConfig>() with singleton { addonConfig }

            bind<String>(tag = StringDecoder.decode(1632)) with singleton(creator = NullableStringProvider(appName))

            // A provider reruns on each lookup, but it always returns the same captured val.
            bind<Int>(tag = StringDecoder.decode(1633)) with provider { targetRendition }

            bind<AppConfiguration.BrandTenant>() with provider(AppConfigurationTypeProvider(appConfiguration))

            bind<AppConfiguration>() with singleton { appConfiguration }

            // Null listeners are dropped first, and a null list stays null when it reaches
            // ListValueProvider.
            bind<List<AddonListener>>(tag = StringDecoder.decode(1634)) with provider(ListValueProvider(addonListeners?.filterNotNull()))

            bind<UrlUtil>() with singleton { UrlUtil() }

            // Optional dependencies are only bound when they were supplied
            if (addonManagerAction != null) {
                bind<AuthService>() with singleton { addonManagerAction }
            }

            addonCallbacks?.let { reference ->
                bind<WeakReference<AddonCallbacks>>() with singleton { reference }
            }

            // Each lookup with a configuration builds a new AddonFactory, and every one of them
            // shares the single addonInjector.
            bind<AddonFactory>() with factory { configuration: AddonFactoryConfiguration ->
                AddonFactory(configuration, addonInjector)
            }

            bind<AddonErrorDispatcher>() with singleton { AddonErrorDispatcherImpl() }

            // Multiton: the same name returns the same dispatcher instance within the container,
            // and a new name creates another.
            bind<AdInsertionErrorDispatcher>() with multiton { name: String ->
                AdInsertionErrorDispatcherImpl(name, addonInjector)
            }

            // A fresh DateHolderImpl is built on every lookup, so callers never share one.
            bind<DateHolder>() with provider { DateHolderImpl() }

            bind<Logger>() with factory(LoggerBinding(logLevelConfig))

            // getValue throws NoSuchElementException when the vendor has no entry in
            // analyticsVendorNames, and the resolved name is cached per vendor.
            bind<String>(tag = StringDecoder.decode(1635)) with multiton { vendor: AnalyticsVendor ->
                analyticsVendorNames.getValue(vendor)
            }

            // Same rule for ad providers: an AdProvider missing from adProviderNames makes the
            // lookup throw.
            bind<String>(tag = StringDecoder.decode(1636)) with multiton { provider: AdProvider ->
                adProviderNames.getValue(provider)
            }

            // AdvertAddonsCreatorFactory picks the creator by the configuration's brand tenant.
            bind<AdvertAddonsCreator>() with factory { configuration: AddonFactoryConfiguration ->
                AdvertAddonsCreatorFactory(addonInjector)(this, configuration)
            }

            // targetRendition is passed as the constructor argument, and each lookup gets a new,
            // separate buffer.
            bind<BoundedBuffer<AddonResult>>() with provider { BoundedBuffer(targetRendition) }

            // The second argument is resolved from the container by its inferred type when the
            // provider runs.
            bind<VmapAnalyticsFactory>() with provider { VmapAnalyticsFactoryImpl(null, instance()) }
        }
    }

    /**
     * Subclassing TypeReference keeps the generic type argument at runtime for use as a Kodein
     * type token.
     */
    class AdvertAddonsCreatorTypeToken : TypeReference<AdvertAddonsCreator>()
}
