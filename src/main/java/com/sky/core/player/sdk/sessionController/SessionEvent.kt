/*
 * Closed set of three singleton session events for exhaustive when-checks.
 */
package com.sky.core.player.sdk.sessionController

sealed class SessionEvent {
    object SessionEventA : SessionEvent()

    object SessionEventB : SessionEvent()

    object SessionEventC : SessionEvent()
}
