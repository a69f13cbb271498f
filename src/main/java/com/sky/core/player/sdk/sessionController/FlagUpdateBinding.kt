package com.sky.core.player.sdk.sessionController

internal class FlagUpdateBinding(private val controller: SessionControllerImpl) : (String, Boolean) -> Unit {
    /**
     * Passes both arguments to submitPin unchanged and in the same order.
     */
    override fun invoke(p1: String, p2: Boolean) {
        controller.submitPin(p1, p2)
    }
}
