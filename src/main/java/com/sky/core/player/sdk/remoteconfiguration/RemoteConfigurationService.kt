/*
 * Declares how to get a remote configuration, or null, with a flag to force a fresh fetch.
 */
package com.sky.core.player.sdk.remoteconfiguration

interface RemoteConfigurationService {
    fun fetchConfiguration(forceRefetch: Boolean = false): RemoteConfiguration?
}
