/*
 * Adapts the controller's cancelPin to a no-argument callback.
 */
package com.sky.core.player.sdk.sessionController

internal class ReceiverActionBinding(private val controller: SessionControllerImpl) : () -> Unit {
    override fun invoke() {
        controller.cancelPin()
    }
}
