package com.sky.core.player.sdk.remoteconfiguration

import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException

/**
 * Being sealed, implementations must live in this module and package.
 */
sealed interface ConfigurationCache {

    /**
      * Triggers asynchronous refetching of remote configuration.
      *
      * @param forceRefetch - Specifies whether the configuration fetch should be forced.
    */
    fun fetch(forceRefetch: Boolean = false)

    /**
     * Gets held in cache configuration and error encountered during its loading (if any).
     */
    fun getConfigAndFailure(): Pair<RemoteConfiguration, RemoteConfigurationException?>


    /**
     * Locks the cache, preventing new configuration from being substituted into cache until released.
     */
    fun lock()


    /**
     * Unlocks the cache.
     */
    fun unlock()
}
