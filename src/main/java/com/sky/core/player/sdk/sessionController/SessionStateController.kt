package com.sky.core.player.sdk.sessionController

/**
 * The session's state as its log shows it.
 */
interface SessionStateController {
    interface Listener {
        /** The metadata of the session's log, if it has any. */
        fun getSessionLogMetadata(): String?
    }
}
