/*
 * Lets callers subscribe and unsubscribe PlayerListener instances.
 */
package com.sky.core.player.sdk.debug

interface PlayerListenerRegistry {
    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)
}
