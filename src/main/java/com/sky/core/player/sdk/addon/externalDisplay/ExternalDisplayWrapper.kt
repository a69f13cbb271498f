/*
 * Entry points to start external display detection, trigger a check and shut it down.
 */
package com.sky.core.player.sdk.addon.externalDisplay

internal interface ExternalDisplayWrapper {

    fun shutdown()

    fun checkForExternalDisplay()

    fun start(callback: ExternalDisplayCallback)
}
