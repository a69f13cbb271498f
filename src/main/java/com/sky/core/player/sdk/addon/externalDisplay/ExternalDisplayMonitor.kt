/*
 * Contract for a source of display-change events, with one callback and calls to register and
 * unregister.
 */
package com.sky.core.player.sdk.addon.externalDisplay

internal interface ExternalDisplayMonitor {

    interface DisplayChangeListener {
        fun onDisplayChanged()
    }

    fun setCallback(listener: DisplayChangeListener)

    fun unregisterListener()

    fun registerListener()
}
