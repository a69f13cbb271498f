/*
 * Function value that returns the controller's current playback position in milliseconds each time
 * it is invoked.
 */
package com.sky.core.player.sdk.sessionController

internal class PlaybackPositionDelegate : () -> Int {
    private val receiver: SessionControllerImpl

    constructor(receiver: SessionControllerImpl) {
        this.receiver = receiver
    }

    override fun invoke(): Int {
        return receiver.getPlaybackPositionMs()
    }
}
