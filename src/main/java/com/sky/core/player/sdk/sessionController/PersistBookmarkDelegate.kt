/*
 * Wraps SessionControllerImpl.persistBookmark as a no-argument function; invoking it forwards
 * through call to the controller.
 */
package com.sky.core.player.sdk.sessionController

internal class PersistBookmarkDelegate : () -> Unit {
    private val receiver: SessionControllerImpl

    constructor(receiver: SessionControllerImpl) {
        this.receiver = receiver
    }

    fun call() {
        receiver.persistBookmark()
    }

    override fun invoke() {
        call()
    }
}
