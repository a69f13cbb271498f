package com.sky.core.player.sdk.sessionController

/**
 * A session controller as the player controller holds it: the public [SessionController] plus
 * stopping the session and shutting it down for good.
 */
interface SessionController2 : SessionController {
    fun stop()

    fun shutdown()
}
