/*
 * Contract for starting, awaiting through a suspending call, checking and clearing a prefetch,
 * alongside queues of initialisation and session stages and a stream of prefetch states.
 */
package com.sky.core.player.sdk.sessionController

import ads.tracking.InitialisationState
import com.sky.core.player.sdk.prefetch.PrefetchState
import java.util.Queue

interface PrefetchController {
    fun startPrefetch(prefetchSession: Boolean)
    suspend fun awaitPrefetch()
    fun isReady():Boolean
    fun clear()
    val precursorFlow: kotlinx.coroutines.flow.E_2<PrefetchState>
    fun onPrecursorResponse(precursorSessionResponse: PrefetchState)
    val stageQueue: Queue<InitialisationState>
    val precursorQueue: Queue<SessionStage>
    /**
     * Takes the same type that stageQueue holds.
     */
    fun enqueueStage(stage: InitialisationState)
}
