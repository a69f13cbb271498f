package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.HelioVideoEngine
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that returns the duration of the [HelioVideoEngine].
 */
internal class DurationFetchCoroutine(
    private val engine: HelioVideoEngine
) : suspend (CoroutineScope) -> Long {
    /**
     * Reads the engine's duration anew on each invocation; the scope is unused.
     */
    override suspend fun invoke(scope: CoroutineScope): Long {
        return engine.duration
    }
}
