/*
 * Acts as a Kodein module body by implementing (DI.Builder) -> Unit; invoke registers a Ktor
 * HttpClient with HttpTimeout installed and a KtorNetworkApi, both as singletons. The API's
 * singleton pulls HttpClient from the same container, so both share one client.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.networkLayer.KtorNetworkApi
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

// Registers the HTTP client and the network API as singletons.
internal object NetworkApiModule : (DI.Builder) -> Unit {
    override fun invoke(builder: DI.Builder) {
        registerBindings(builder)
    }
    private fun registerBindings(builder: DI.Builder) {
        val httpClientBinder = builder.bind<HttpClient>()
        httpClientBinder with builder.singleton {
            HttpClient(
                block = {
                    install(HttpTimeout)
                },
            )
        }

        val networkLayerBinder = builder.bind<KtorNetworkApi>()
        networkLayerBinder with builder.singleton {
            // Built on first lookup from the container itself (di) and the shared HttpClient
            // singleton.
            KtorNetworkApi(
                di,
                instance<HttpClient>(),
            )
        }
    }
}
