/*
 * Passes a ServiceException unchanged to controller.getFsm() as a player event.
 */
package com.sky.core.player.sdk.sessionController

import app.error.ServiceException

internal class EventForwarder(private val controller: SessionControllerImpl) :
    (ServiceException) -> Unit {
    override fun invoke(error: ServiceException) {
        controller.getFsm().dispatchPlayerEvent(error)
    }
}
