package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.internal.util.URLEncoder2
import com.sky.core.player.addon.common.internal.util.URLUTF8Encoder
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VamParametersSource
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsAddonConfig
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsConfigurationHandler
import appconfig.AppConfiguration
import java.lang.ref.WeakReference
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.singleton
import strings.StringDecoder

internal class AddonInjectorImpl {
    /**
     * Every consumer of URLEncoder2 shares one encoder instance.
     */
    val urlEncoder: DI.Builder.() -> Unit = {
        bind<URLEncoder2>() with singleton {
            URLUTF8Encoder()
        }
    }

    /**
     * The configurations are captured here but read only when a binding resolves. Each
     * VamParametersSource lookup builds a new handler, and a null advertisingConfiguration leaves
     * vacUrl and vacTimeout null.
     */
    fun videoAdsConfigModule(
        appConfiguration: AppConfiguration,
        advertisingConfiguration: AdvertisingConfiguration?,
        errorDispatcher: WeakReference<AddonCallbacks>,
    ): DI.Builder.() -> Unit = {
        bind<String>(tag = StringDecoder.decode(
            1752,
        )) with singleton {
            // Read on the first lookup of this tagged String, then reused.
            appConfiguration.appIdentifier
        }

        bind<VamParametersSource>() with factory { config: VideoAdsAddonConfig ->
            VideoAdsConfigurationHandler(
                config = config,
                vacUrl = advertisingConfiguration?.vacUrl,
                vacTimeout = advertisingConfiguration?.vacTimeout,
                errorDispatcher = errorDispatcher,
            )
        }
    }
}
