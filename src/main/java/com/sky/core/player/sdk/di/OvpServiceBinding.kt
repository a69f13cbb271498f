/*
 * Kodein factory for OVPServiceImpl that reads the injector's ovpService on each call. It passes
 * that service, together with the context's DI, to the new OVPServiceImpl.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import org.kodein.di.bindings.NoArgBindingDI

internal class OvpServiceBinding(
    private val coreInjector: CoreInjectorImpl
) : Function1<NoArgBindingDI<*>, OVPServiceImpl> {

    override fun invoke(
        context: NoArgBindingDI<*>
    ): OVPServiceImpl {
        // Any other ovpService type, including null, ends in an IllegalArgumentException instead
        // of a service.
        if(coreInjector.ovpService is OvpIntegrationProvider) {
            return OVPServiceImpl(
                ovpIntegrationProvider = coreInjector
                    .ovpService as OvpIntegrationProvider,
                kodein = context.di
            )
        } else {
            throw IllegalArgumentException(cl.i_2.a(29079))
        }
    }
}
