package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.prefetch.PrefetchState
import ads.tracking.InitialisationState
import java.util.Queue
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Passes a precursor session's responses on to its listeners: straight through while no prefetch
 * runs, held back (and replayed later) while one does. It also keeps the initialisation stages
 * reached so far.
 */
interface PrecursorResponseDispatcher : PrecursorSessionEmitter {
    val stageQueue: Queue<InitialisationState>

    val isReady: Boolean

    val precursorQueue: Queue<SessionStage>

    val precursorResponses: MutableSharedFlow<PrefetchState>

    fun startPrefetch(prefetchSession: Boolean)

    fun clear2()

    suspend fun replayResponseQueue()

    fun emitOrCache(precursorSessionResponse: PrefetchState)

    fun enqueueStage(stage: InitialisationState)
}
