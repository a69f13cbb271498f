/*
 * Tells the active listener it stalled; returns null when no listener is active.
 */
package com.sky.core.player.sdk.sessionController

internal class FlushAction(private val controller: SessionControllerImpl) : () -> Unit? {
    override fun invoke(): Unit? {
        return controller.getActiveListener()?.onStalled()
    }
}
