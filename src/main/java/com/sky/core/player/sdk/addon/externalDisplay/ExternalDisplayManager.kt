/*
 * Start, stop, reset and release contract for an external-display watcher that reports through a
 * registered callback.
 */
package com.sky.core.player.sdk.addon.externalDisplay

internal interface ExternalDisplayManager {
    fun start()
    fun stop()
    fun reset()
    fun release()
    fun registerCallback(callback: ExternalDisplayCallback)
}
