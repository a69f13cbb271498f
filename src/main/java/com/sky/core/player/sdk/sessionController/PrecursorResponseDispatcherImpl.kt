/*
 * Routes prefetch-state responses to a shared emitter: while prefetch is on, responses and stages
 * are queued; otherwise each response is emitted at once under emitterMutex. Disabling prefetch,
 * clearing, or replaying releases that mutex. Replay drains cached responses in order and records
 * each session state in replayQueue, exposed as precursorQueue.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.util.exceptionHandler
import com.sky.core.player.sdk.util.unlockQuietly
import ads.tracking.InitialisationState
import java.util.Deque
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.kodein.di.DI
import org.kodein.di.instance

class PrecursorResponseDispatcherImpl(
    private val precursorSessionEmitter: PrecursorSessionEmitter,
    private val asyncCoroutineScope: CoroutineScope,
    private val coreInjector: DI,
    private val emitterMutex: Mutex = Mutex(),
) : PrecursorResponseDispatcher, PrecursorSessionEmitter by precursorSessionEmitter {

    /**
     * Resolved lazily from coreInjector on first access; stageQueue exposes this same deque.
     */
    val stages: Deque<InitialisationState> by coreInjector.instance()

    override val stageQueue: Queue<InitialisationState> get() = stages
    /**
     * Cached responses awaiting replay, also resolved lazily from coreInjector.
     */
    private val responseQueue: Queue<PrefetchState> by coreInjector.instance()
    private val replayQueue: Queue<SessionStage> = LinkedList()

    private var prefetchEnabled = false

    override fun startPrefetch(prefetchSession: Boolean) {
        // Only a switch from enabled to disabled releases the emitter lock; enabling leaves it
        // untouched.
        if (prefetchEnabled && !prefetchSession) {
            emitterMutex.unlockQuietly()
        }
        prefetchEnabled = prefetchSession
    }

    override fun clear2() {
        responseQueue.clear()
        emitterMutex.unlockQuietly()
    }

    override val responses: MutableSharedFlow<PrefetchState>
        get() = precursorSessionEmitter.responses

    /**
     * Ready means at least one response is cached for replay.
     */
    override val isReady: Boolean get() = responseQueue.isNotEmpty()
    override val precursorQueue: Queue<SessionStage> get() = replayQueue

    // Emits every response cached while prefetching, then releases the emitter lock.
    override suspend fun replayResponseQueue() {
        while (responseQueue.isNotEmpty()) {
            val item = responseQueue.remove()
            precursorSessionEmitter.emitResponse(item)
            (item as? PrefetchState.PrefetchStateSession)?.run {
                // Only session responses feed replayQueue; other PrefetchState kinds are emitted
                // but not recorded.
                replayQueue.offer(state)
            }
        }
        emitterMutex.unlockQuietly()
    }

    // Emits right away unless a prefetch is running, in which case the response is queued.
    override fun emitOrCache(precursorSessionResponse: PrefetchState) {
        if (!prefetchEnabled) {
            // UNDISPATCHED runs on the caller's thread until the first suspension, so an
            // uncontended lock and emit begin before emitOrCache returns, while a held mutex makes
            // it wait.
            asyncCoroutineScope.launch(exceptionHandler, CoroutineStart.UNDISPATCHED) {
                emitterMutex.lock(this)
                precursorSessionEmitter.emitResponse(precursorSessionResponse)
                emitterMutex.unlockQuietly(this)
            }
        } else if(prefetchEnabled) {
            responseQueue.offer(precursorSessionResponse)
        }
    }

    override fun enqueueStage(stage: InitialisationState) {
        // Stages reported while prefetch is off are dropped.
        if (prefetchEnabled) {
            stageQueue.offer(stage)
        }
    }

    override val precursorResponses: MutableSharedFlow<PrefetchState>
        get() = precursorSessionEmitter.responses
}
