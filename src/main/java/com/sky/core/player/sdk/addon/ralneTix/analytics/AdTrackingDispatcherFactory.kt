/*
 * Declares how ad tracking dispatchers are made, with caching off by default.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

interface AdTrackingDispatcherFactory {
    fun create(enableCaching: Boolean = false): AdTrackingDispatcher
}
