/*
 * A SessionController that can also be stopped and shut down.
 */
package com.sky.core.player.sdk.sessionController

interface StoppableSessionController : SessionController {
    fun stop()

    fun shutdown()
}
