/*
 * Supplies Kodein with a NetworkRequest, ignoring its DI argument.
 */
package com.sky.core.player.sdk.di

import android.net.NetworkCapabilities
import android.net.NetworkRequest
import org.kodein.di.bindings.NoArgBindingDI

object NetworkRequestFactory : Function1<NoArgBindingDI<*>, NetworkRequest> {
    /**
     * With several transports added, a network on any one of Wi-Fi, cellular, Ethernet or
     * Bluetooth satisfies the request.
     */
    override fun invoke(o: NoArgBindingDI<*>): NetworkRequest = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH).build()
}
