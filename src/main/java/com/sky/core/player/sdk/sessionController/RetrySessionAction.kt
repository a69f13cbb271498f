/*
 * Reloads the controller's session through its repository as a retry. The controller acts as the
 * addon manager delegate, and a CdnPenaltyState is built from the state machine's retry count, the
 * player settings and the current CDN.
 */
package com.sky.core.player.sdk.sessionController

internal class RetrySessionAction {
    private val sessionController: SessionControllerImpl

    constructor(sessionController: SessionControllerImpl) {
        this.sessionController = sessionController
    }

    suspend fun run() {
        sessionController.sessionRepository.loadSovPlaybackSession(sessionItem = sessionController.sessionItem, addonManagerDelegate = sessionController, ovpRequestParams = CdnPenaltyState(sessionController.getFsm().retryCount, sessionController.playerSettings, sessionController.currentCdn), retry = true)
    }
}
