/*
 * Backs the emitter with a shared flow that replays the last ten responses to new collectors,
 * logging each response before emitting it.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.prefetch.PrefetchState
import kotlinx.coroutines.flow.MutableSharedFlow

class PrecursorSessionEmitterImpl : PrecursorSessionEmitter {

    /**
     * Emit suspends only while a subscriber lags behind the ten buffered values; without
     * subscribers it never suspends.
     */
    override val responses = MutableSharedFlow<PrefetchState>(
        replay = 10
    )

    override suspend fun emitResponse(precursorSessionResponse: PrefetchState) {
        CvLogger.debug(tag) {
            (cl.i_2.a(15442) + precursorSessionResponse)
        }
        responses.emit(precursorSessionResponse)
    }

    companion object {
        private const val DEFAULT_LEVEL = 0

        init {
            cl.i_2.a(PrecursorSessionEmitterImpl::class.java, 721)
        }
    }

    private val tag = SessionController3::class.java.simpleName
}
