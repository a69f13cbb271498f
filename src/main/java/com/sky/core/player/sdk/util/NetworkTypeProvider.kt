package com.sky.core.player.sdk.util

/**
 * Interface which should notify about network type changes.
 * The network type is a transport type.
 * @see android.net.NetworkCapabilities.TRANSPORT_CELLULAR
 */
interface NetworkTypeProvider {
    /**
     * Transport constant from NetworkCapabilities, or null when no network is active or its
     * transport is not tracked.
     */
    val type: Int?

    /**
     * Register listener.
     * @param listener - listener which will be notified when network type changes.
     * networkType can be null if there is no network connection in that moment.
     */
    fun addListener(listener: Listener)

    /**
     * Unregister listener.
     * @param listener - listener which will not be notified about network type changes.
     */
    fun removeListener(listener: Listener)
    /**
     * The default body does nothing, so an implementer only overrides it to react to changes.
     */
    interface Listener {
        /**
         * Type changed.
         * @param networkType is current network type. networkType can be null if there is no
         * network connection in that moment.
         */
        fun onTypeChanged(networkType: Int?) { /* NOP */
        }
    }
}
