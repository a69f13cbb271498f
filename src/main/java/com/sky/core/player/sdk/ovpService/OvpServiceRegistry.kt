package com.sky.core.player.sdk.ovpService

import com.sky.core.player.sdk.core.RegisteredControllerSDK
import com.sky.core.player.sdk.data.EntitlementKey

/**
 * Exposes one provider rather than a collection. registerProvider receives the client information
 * and controller SDK together with that provider.
 */
interface OvpServiceRegistry {

    /**
     * Registers an Ovp Service Provider
     *
     * @param provider The service provider instance implementing [OvpIntegrationProvider]
     * @param clientInformation The client information
     * @param registeredControllerSDK The registered controller SDK
     */
    fun registerProvider(
        provider: OvpIntegrationProvider,
        clientInformation: EntitlementKey,
        registeredControllerSDK: RegisteredControllerSDK
    )

    /** The Ovp Service provider */
    val provider: OvpIntegrationProvider
}
