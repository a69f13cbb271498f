/*
 * Immutable pairing of a session item with its player configuration.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem

data class SessionState2(
    val sessionItem: SessionItem,
    val sessionOptions: PlayerConfiguration
) {
}
