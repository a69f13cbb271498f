/*
 * Wraps SessionControllerImpl.seekToSavedPosition as a no-argument function; invoking it forwards
 * through call to the controller.
 */
package com.sky.core.player.sdk.sessionController

internal class SeekToSavedPositionDelegate : () -> Unit {
    private val receiver: SessionControllerImpl

    constructor(receiver: SessionControllerImpl) {
        this.receiver = receiver
    }

    fun call() {
        receiver.seekToSavedPosition()
    }

    override fun invoke() {
        call()
    }
}
