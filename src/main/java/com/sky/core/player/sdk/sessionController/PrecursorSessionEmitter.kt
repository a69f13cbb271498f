/*
 * Exposes a shared flow of prefetch-state responses and a suspending call that pushes one into it.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.prefetch.PrefetchState
import kotlinx.coroutines.flow.MutableSharedFlow

interface PrecursorSessionEmitter {
    val responses: MutableSharedFlow<PrefetchState>

    suspend fun emitResponse(precursorSessionResponse: PrefetchState)
}
