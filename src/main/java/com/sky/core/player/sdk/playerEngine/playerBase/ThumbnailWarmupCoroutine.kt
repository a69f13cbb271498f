package com.sky.core.player.sdk.playerEngine.playerBase

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that calls [PlayerEventListener.onPlaybackCompleted] on every item of the engine.
 */
internal class ThumbnailWarmupCoroutine(
    private val engine: PlayerEngineItemImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Visits items in order and ignores the scope; an empty list makes no calls.
        for (item in engine.items) {
            item.onPlaybackCompleted()
        }
    }
}
