/*
 * Supplies a Kodein module that binds CdnCapInstructionsService to one shared
 * CdnCapInstructionsServiceImpl. The impl is built from a tagged OkHttpClient, Gson and a tagged
 * CoroutineScope taken from the container, so those bindings must exist when the service is first
 * requested.
 */
package com.sky.core.player.sdk.di

import com.google.gson.Gson
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsServiceImpl
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance
import org.kodein.di.singleton

object CdnCapInstructionsModule : DrmBindingProvider {
    /**
     * With allowSilentOverride false, a binding here that replaces an existing one must be marked
     * as an override explicitly, or Kodein rejects it.
     */
    override fun provideBinding(): DI.Module =
        DI.Module(cl.i_2.a(2237), allowSilentOverride = false, init = CdnCapInstructionsBindings::configure)

    private object CdnCapInstructionsBindings {
        fun configure(builder: DI.Builder) {
            // singleton runs the creator once, on first retrieval, and returns that same instance
            // afterwards.
            builder.bind<CdnCapInstructionsService>() with builder.singleton(creator = CdnCapInstructionsProvider)
        }

        private object CdnCapInstructionsProvider : Function1<NoArgBindingDI<*>, CdnCapInstructionsServiceImpl> {
            override fun invoke(dkg: NoArgBindingDI<*>): CdnCapInstructionsServiceImpl {
                with(dkg) {
                    return CdnCapInstructionsServiceImpl(
                        cachingOkHttpClient = instance<OkHttpClient>(tag = cl.i_2.a(21186)),
                        gson = instance<Gson>(),
                        coroutineScope = instance<CoroutineScope>(tag = cl.i_2.a(21187))
                    )
                }
            }
        }
    }
}
