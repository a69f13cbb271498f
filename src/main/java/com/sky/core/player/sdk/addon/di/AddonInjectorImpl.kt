/*
 * Assembles one Kodein container for the addon layer from ten named modules: nine are built here
 * and one comes from PlatformAddonModule. Module bodies capture the constructor arguments and only
 * create objects when a binding is first retrieved. The container is built eagerly in init, stored
 * in injectorModule and exposed through di, so the class serves as the CommonDi source for its own
 * bindings. Several bindings receive the injector itself, letting them resolve further
 * dependencies through the same container.
 */
package com.sky.core.player.sdk.addon.di

import appconfig.AppConfiguration
import auth.AuthService
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayWrapper
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayWrapperImpl
import com.sky.core.player.sdk.addon.displayRecordDetector.DisplayRecordDetectorWrapper
import com.sky.core.player.sdk.addon.displayRecordDetector.DisplayRecordDetectorWrapperImpl
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertServiceFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAdsManager
import com.sky.core.player.sdk.addon.ralneTix.analytics.AdTrackingDispatcherFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionListener
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import java.lang.ref.WeakReference
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import strings.StringDecoder
import app.playback.AdProvider
import app.playback.AnalyticsVendor
import com.sky.core.player.addon.common.internal.util.URLEncoder2
import com.sky.core.player.addon.common.internal.util.URLUTF8Encoder
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VamParametersSource
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsAddonConfig
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandler
import org.kodein.di.singleton
import ralnetix.TrackingEvent

/**
 * Construction is internal. bufferLimit defaults to 10 and, with most other arguments, goes
 * straight into CoreBindingFactory.
 */
public class AddonInjectorImpl internal constructor(
    addonConfig: AddonConfig,
    appConfiguration: AppConfiguration,
    adConfiguration: AdvertisingConfiguration?,
    obfuscatedProfileIds: Map<AnalyticsVendor, String>,
    obfuscatedPersonaIds: Map<AdProvider, String>,
    drmDeviceId: String? = null,
    addonManagerDelegate: WeakReference<AddonCallbacks>?,
    requestSender: RequestSender? = null,
    playerMetadata: AuthService? = null,
    bufferLimit: Int = 10,
    addonLoggingConfiguration: LogLevelConfig? = null,
    nativeAddons :List<AddonListener?>? = null
) : CommonDi {
    /**
     * Singleton binding, so each container creates one URLUTF8Encoder on first retrieval and
     * shares it afterwards. It is installed through analyticsBinding.
     */
    val urlEncoder: DI.Builder.() -> Unit = {
        bind<URLEncoder2>() with singleton {
            URLUTF8Encoder()
        }
    }

    /**
     * Returns a module body rather than a module, so the caller chooses the name. Each factory
     * retrieval with a VideoAdsAddonConfig builds a new VideoAdsConfigurationHandler. When
     * advertisingConfiguration is null, both baseUrl and vacTimeout are passed as null.
     */
    fun videoAdsConfigModule(
        appConfiguration: AppConfiguration,
        advertisingConfiguration: AdvertisingConfiguration?,
        errorDispatcher: WeakReference<AddonCallbacks>?,
    ): DI.Builder.() -> Unit = {
        bind<String>(tag = StringDecoder.decode(
            1752,
        )) with singleton {
            // Read once, on first retrieval of the tagged String, and then cached by the
            // singleton.
            appConfiguration.appIdentifier
        }

        bind<VamParametersSource>() with factory { config: VideoAdsAddonConfig ->
            VideoAdsConfigurationHandler(
                args = config,
                baseUrl = advertisingConfiguration?.vacUrl,
                vacTimeout = advertisingConfiguration?.vacTimeout,
                addonManagerDelegate = errorDispatcher,
            )
        }
    }

    /**
     * Assigned once, at the end of init. Bindings that read it do so lazily, so they see the
     * finished container.
     */
    private val injectorModule: DI

    init {
        // The injector passes itself in as well, so core bindings can reach the completed
        // container once init has returned.
        val coreBinding =
            DI.Module(
                StringDecoder.decode(38422),
                init = CoreBindingFactory(
                    playerMetadata,
                    addonManagerDelegate,
                    addonConfig,
                    drmDeviceId,
                    bufferLimit,
                    appConfiguration,
                    nativeAddons,
                    this,
                    addonLoggingConfiguration,
                    obfuscatedProfileIds,
                    obfuscatedPersonaIds
                )
            )
        val playerBinding = DI.Module(
            StringDecoder.decode(38423),
            init = CoroutinesModule
        )
        // The DI binding reads injectorModule when the provider runs, not when the module is
        // declared. That is why it can name a field that is still unassigned at this point.
        val contentProtectionBinding = DI.Module(
            StringDecoder.decode(38424)
        ) {
            // Kodein provider bindings build a new instance on every retrieval, so each caller
            // gets its own wrapper.
            // The wrappers read the container itself, untagged.
            bind<DI>() with provider { injectorModule }
            // instance() resolves the DI bound just above, so the wrapper receives the whole
            // container.
            bind<ExternalDisplayWrapper>() with provider { ExternalDisplayWrapperImpl(instance()) }
            bind<DisplayRecordDetectorWrapper>() with provider { DisplayRecordDetectorWrapperImpl(instance()) }
        }
        val mediaModuleBinding = DI.Module(
            StringDecoder.decode(38425), init = EventBoundaryModule
        )
        val advertisingBinding = DI.Module(
            StringDecoder.decode(38426),
            init = videoAdsConfigModule(
                appConfiguration,
                adConfiguration,
                addonManagerDelegate
            )
        )
        // Provider bindings here take no argument and run again on every retrieval. Factory
        // bindings need an argument at each retrieval and also build per call.
        val ralneTixBinding = DI.Module(
            StringDecoder.decode(38427)
        ) {
            bind<RalneTixService>() with provider(RalneTixClientFactory)
            bind<RalneTixAdsManager>() with provider(RalneTixAnalyticsFactory)
            // Receives this injector, as does the session listener binding two lines below.
            bind<RalneTixAdvertServiceFactory>() with factory(RalneTixFactoryLambda(this@AddonInjectorImpl))
            bind<RalneTixSessionFactory>() with factory(RalneTixStringLambda)
            bind<RalneTixSessionListener>() with factory(RalneTixPlayerLambda(this@AddonInjectorImpl))
            bind<AdTrackingDispatcherFactory>() with factory(RalneTixAnalyticsEventLambda)
            // Each retrieval gets its own buffer instance.
            bind<BoundedBuffer<TrackingEvent>>() with provider(RalneTixValueBinding)
        }
        val externalModuleBinding =
            DI.Module(
                StringDecoder.decode(38428),
                init = FreewheelModuleBinder
            )
        val displayModuleBinding =
            DI.Module(
                StringDecoder.decode(38429), init = NetworkApiModule
            )
        // Installs the urlEncoder body defined above as a named module.
        val analyticsBinding = DI.Module(
            StringDecoder.decode(38430), init = urlEncoder
        )

        // Imports every addon module, followed by the platform specific one
        injectorModule = DI(
            false
        ) {
            import(coreBinding, false)
            import(playerBinding, false)
            import(
                contentProtectionBinding,
                false
            )
            import(mediaModuleBinding, false)
            import(advertisingBinding, false)
            import(ralneTixBinding, false)
            import(externalModuleBinding, false)
            import(displayModuleBinding, false)
            import(analyticsBinding, false)
            import(
                PlatformAddonModule().createAddonModule(addonConfig, appConfiguration, requestSender),
                false
            )
        }
    }

    /**
     * Returns the same container on every access; nothing is rebuilt.
     */
    override val di: DI
        get() = injectorModule
}
