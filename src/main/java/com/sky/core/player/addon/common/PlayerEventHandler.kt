package com.sky.core.player.addon.common

/**
 * Addon listener that is given the device context.
 */
interface PlayerEventHandler : AddonListener {

    /**
     * Supplies the device context.
     *
     * @param deviceContext The current device context.
     */
    fun setDeviceContext(deviceContext: AddonConfig): Unit
}
