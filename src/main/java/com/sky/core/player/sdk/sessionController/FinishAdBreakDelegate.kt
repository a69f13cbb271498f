/*
 * Wraps SessionControllerImpl.finishAdBreak as a no-argument function; invoking it forwards
 * through call to the controller.
 */
package com.sky.core.player.sdk.sessionController

internal class FinishAdBreakDelegate : () -> Unit {
    private val receiver: SessionControllerImpl

    constructor(receiver: SessionControllerImpl) {
        this.receiver = receiver
    }

    fun call() {
        receiver.finishAdBreak()
    }

    override fun invoke() {
        call()
    }
}
