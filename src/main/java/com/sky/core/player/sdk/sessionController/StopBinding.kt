/*
 * Adapts the controller's stop to a no-argument callback.
 */
package com.sky.core.player.sdk.sessionController

internal class StopBinding(private val controller: SessionControllerImpl) : () -> Unit {
    override fun invoke() {
        controller.stop()
    }
}
