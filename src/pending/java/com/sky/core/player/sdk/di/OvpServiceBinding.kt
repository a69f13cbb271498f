package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import kotlin.jvm.functions.Function1
import org.kodein.di.bindings.o_2

/**
 * Builds an OVPServiceImpl only when coreInjector holds an OvpIntegrationProvider.
 */
internal class OvpServiceBinding(
    private val coreInjector: CoreInjectorImpl
) : Function1<o_2<out Any>, OVPServiceImpl> {

    override fun invoke(
        context: o_2<out Any>
    ): OVPServiceImpl {
        // A null ovpService fails this check and reaches the throw below.
        if(coreInjector.ovpService is OvpIntegrationProvider) {
            return OVPServiceImpl(
                ovpProvider = coreInjector
                    .ovpService as OvpIntegrationProvider,
                context = context.a()
            )
        } else {
            throw IllegalArgumentException(cl.i_2.a(29079))
        }
    }
}
