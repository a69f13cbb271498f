/*
 * Reads the player's position inside the supplied scope's coroutine context, suspending the caller
 * until it has been read.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider

import com.comcast.helio.api.HelioVideoEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class LiveCSAIPlayerPositionProviderImpl(
    private val mainThreadCoroutineScope: CoroutineScope,
): PlayerPositionProvider {
    override suspend fun obtainPlayerPosition(player: HelioVideoEngine?): Long? {
        return withContext(mainThreadCoroutineScope.coroutineContext) {
            // A null player gives 0L, so this never returns null.
            player?.position ?: 0L
        }
    }
}
