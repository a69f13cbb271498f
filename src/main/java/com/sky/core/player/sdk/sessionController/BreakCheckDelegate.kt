/*
 * Adapts SessionControllerImpl.runBreakCheck into a no-argument function value; invoking it
 * forwards through call to the controller.
 */
package com.sky.core.player.sdk.sessionController

internal class BreakCheckDelegate : () -> Unit {
    private val receiver: SessionControllerImpl

    constructor(receiver: SessionControllerImpl) {
        this.receiver = receiver
    }

    fun call() {
        receiver.runBreakCheck()
    }

    override fun invoke() {
        call()
    }
}
