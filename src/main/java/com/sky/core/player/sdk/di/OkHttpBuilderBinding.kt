/*
 * Produces an OkHttpClient.Builder by resolving the OkHttpClient from the injector passed to the
 * constructor rather than the binding context.
 */
package com.sky.core.player.sdk.di

import okhttp3.OkHttpClient
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.direct
import org.kodein.di.instance

internal class OkHttpBuilderBinding(private val coreInjector: CoreInjectorImpl) :
    Function1<NoArgBindingDI<out Any>, OkHttpClient.Builder> {
    /**
     * newBuilder starts from the resolved client's settings, so each caller gets its own builder
     * to change.
     */
    override fun invoke(it: NoArgBindingDI<out Any>): OkHttpClient.Builder =
        coreInjector.direct.instance<OkHttpClient>().newBuilder()
}
