package com.sky.core.player.sdk.sessionController

internal class RetrySessionAction {
    private val sessionController: SessionControllerImpl

    constructor(sessionController: SessionControllerImpl) {
        this.sessionController = sessionController
    }

    suspend fun run() {
        // Reopens as a retry, not a restart; penalty state comes from the controller's state at
        // this moment.
        sessionController.sessionRepository.openSession(sessionController = sessionController, cdnPenaltyState = CdnPenaltyState(sessionController.fsm.currentState(), sessionController.playerSettings, sessionController.sessionDataSource.sessionOptions()), restart = false, isRetry = true)
    }
}
