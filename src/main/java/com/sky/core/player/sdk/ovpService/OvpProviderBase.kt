package com.sky.core.player.sdk.ovpService

/**
 * Base interface for OVP providers such as [OvpIntegrationProvider].
 */
interface OvpProviderBase
