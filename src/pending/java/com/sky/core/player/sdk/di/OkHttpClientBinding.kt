/*
 * Assembles an OkHttpClient from an OkHttpClient.Builder taken from the injector passed in. It
 * adds a disk cache whose directory is a File bound under a tag in the binding context.
 */
package com.sky.core.player.sdk.di

import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.direct
import org.kodein.di.instance

internal class OkHttpClientBinding(private val coreInjector: CoreInjectorImpl) :
    Function1<NoArgBindingDI<out Any>, OkHttpClient> {
    override fun invoke(it: NoArgBindingDI<out Any>): OkHttpClient =
        coreInjector.direct.instance<OkHttpClient.Builder>()
            .t(true)
            .u(true)
            .h(CdnCapInstructionsDependencies.TIMEOUT, TimeUnit.MILLISECONDS)
            .cache(
                // 10 MiB disk cache
                Cache(
                    it.instance<File>(cl.i_2.a(7969)),
                    10485760L,
                )
            )
            .build()
}
