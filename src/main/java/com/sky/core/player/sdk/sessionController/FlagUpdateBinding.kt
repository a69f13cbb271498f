/*
 * Forwards a PIN and its override flag unchanged to the controller's submitPin.
 */
package com.sky.core.player.sdk.sessionController

internal class FlagUpdateBinding(private val controller: SessionControllerImpl) : (String, Boolean) -> Unit {
    override fun invoke(pin: String, isPinOverride: Boolean) {
        controller.submitPin(pin, isPinOverride)
    }
}
