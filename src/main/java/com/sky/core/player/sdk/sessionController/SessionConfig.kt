/*
 * Groups a session's event listener, player configuration and thread scope into one value.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.util.ThreadScope

data class SessionConfig(
    val sessionEventListener: SessionEventListener,
    val sessionOptions: PlayerConfiguration,
    val threadScope: ThreadScope,
)
