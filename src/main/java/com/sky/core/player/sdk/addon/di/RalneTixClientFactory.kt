package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixNetworkServiceImpl
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

/**
 * Builds the RalneTix network service over the container's request sender and tracking
 * interactor.
 */
internal object RalneTixClientFactory : (NoArgBindingDI<*>) -> RalneTixNetworkServiceImpl {
    override fun invoke(context: NoArgBindingDI<*>): RalneTixNetworkServiceImpl {
        return RalneTixNetworkServiceImpl(context.instance(), context.instance())
    }
}
