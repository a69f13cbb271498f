/*
 * Two notifications from an external-display watcher: one when a display is found, one when it is
 * cleared.
 */
package com.sky.core.player.sdk.addon.externalDisplay

internal interface ExternalDisplayCallback {
    fun onDetected()
    fun onCleared()
}
