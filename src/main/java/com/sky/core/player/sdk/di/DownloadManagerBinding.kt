/*
 * Kodein factory for DownloadManagerImpl, called with a binding context. It first requires the
 * injector's ovpService to be an OvpIntegrationProvider and throws IllegalArgumentException
 * otherwise. It then hands the context's DI to the new manager.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadManagerImpl
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import org.kodein.di.bindings.NoArgBindingDI

internal class DownloadManagerBinding(
    private val coreInjector: CoreInjectorImpl
) : Function1<NoArgBindingDI<out Any>, DownloadManagerImpl> {

    override fun invoke(
        context: NoArgBindingDI<out Any>

    ): DownloadManagerImpl {
        if (coreInjector.ovpService !is OvpIntegrationProvider) {
            throw IllegalArgumentException(cl.i_2.a(6753))
        }

        return DownloadManagerImpl(
            kodein = context.di
        )
    }
}
