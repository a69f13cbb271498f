/*
 * Decides whether a device capability is supported by reading the remote configuration's mobile
 * capability lists again on every query. Each isCapabilitySupported call rebuilds the lists from
 * the configuration cache. If the lists have an entry for the requested type, the inherited
 * isDeviceAllowed check gives the answer; otherwise the injected caching checker is asked.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfiguration
import com.sky.core.player.sdk.util.BuildPropProvider

/**
 * Override checker that uses capabilities from the [ConfigurationCache] if available,
 * otherwise falls back to the [CachingDeviceCapabilityOverrideChecker].
 */
internal class NonCachingDeviceCapabilityOverrideChecker(
    private val configCache: ConfigurationCache,
    private val cachingDeviceCapabilityOverrideChecker: CachingDeviceCapabilityOverrideChecker
) : AbstractDeviceCapabilityOverrideChecker() {

    /**
     * Schema is fixed at 1, and the timestamp is taken as epoch milliseconds.
     */
    private fun buildCapabilityLists(): DeviceCapabilityLists {
        val configData = configCache.getConfigAndFailure().first as RemoteConfiguration
        return DeviceCapabilityLists(
            schema = 1,
            timestamp = configData.timestamp.time,
            capabilities = configData.mobileCapabilities
        )
    }

    override fun isCapabilitySupported(
        capabilityType: DeviceCapabilityType,
        buildPropProvider: BuildPropProvider,
    ): Boolean {
        val capabilityLists = buildCapabilityLists()
        // A type missing from the map yields null, so the caching checker answers instead.
        return capabilityLists.capabilities[capabilityType]?.let { isDeviceAllowed(it, buildPropProvider) }
            ?: cachingDeviceCapabilityOverrideChecker.isCapabilitySupported(capabilityType, buildPropProvider)
    }
}
