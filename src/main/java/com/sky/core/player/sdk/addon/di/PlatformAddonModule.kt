/*
 * Builds the platform module that the injector imports last, binding a RequestSender and an
 * OkHttpClient as singletons that prefer caller-supplied values.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.sdk.addon.networkLayer.NativeNetworkApi
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import appconfig.AppConfiguration
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton
import strings.StringDecoder

internal class PlatformAddonModule {
    fun createAddonModule(
        deviceContext: AddonConfig,
        appConfiguration: AppConfiguration,
        networkApi: RequestSender? = null,
    ): DI.Module {
        return DI.Module(name = StringDecoder.decode(38415)) {
            bind<RequestSender>() with singleton {
                // Without networkApi, the fallback is built against this container's di.
                networkApi ?: NativeNetworkApi(di)
            }

            // Read when the module is built. A config that is not an AddonConfiguration gives
            // null, so the default client is used.
            val okHttpClient = (deviceContext as? AddonConfiguration)?.okHttpClient
            bind<OkHttpClient>() with singleton {
                okHttpClient ?: OkHttpClient()
            }
        }
    }

    companion object
}
