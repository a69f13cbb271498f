/*
 * Builds a PrefetchingController for a session. Any playout already registered for the session
 * item is released first. A SessionController3 is then resolved from the DI container using copied
 * params with manifest ad-info derivation turned off. That controller is wrapped with the caller's
 * coroutine scope and the same registry.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.prefetch.PlayoutRegistry
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.prefetch.PrefetchingControllerImpl
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Factory for creating a [PrefetchingController] associated with the session being prefetched.
 */
internal class PrefetchingControllerFactory(private val di: DI) {
    private val prefetchController: PlayoutRegistry by di.instance()

    // Turns off ad info derivation in the session options when it is enabled.
    private fun clearResumePosition(sessionParams: SessionParams): SessionParams {
        // A copy is made only when the flag is set, so params that need no change are returned as
        // the same instance.
        return if (sessionParams.sessionOptions.deriveAdInfoFromManifest) {
            val newOptions = sessionParams.sessionOptions.copy(deriveAdInfoFromManifest = false)
            sessionParams.copy(sessionOptions = newOptions)
        } else {
            sessionParams
        }
    }

    fun createPrefetchingController(prefetchingControllerArgs: SessionParams):
            PrefetchingController {
        // The registry lookup is keyed by the session item. A playout that is found is released
        // before the new controller is built, and a miss only logs.
        prefetchController.playoutFor(prefetchingControllerArgs.sessionItem)?.let {
            CvLogger.debug(TAG) { cl.i_2.a(2205) }
            it.release()
        } ?: run {
            CvLogger.debug(TAG) { cl.i_2.a(2203) }
        }
        val kodeinInjected = di.direct
        // Only the DI-resolved controller sees the cleaned params; the wrapper still takes its
        // coroutine scope from the original arguments.
        val cleanedSessionParams = clearResumePosition(prefetchingControllerArgs)
        val prefetchingSessionController: SessionController3 =
            kodeinInjected.instance<SessionParams, SessionController3>(arg = cleanedSessionParams)
        return PrefetchingControllerImpl(
            prefetchingSessionController,
            prefetchingControllerArgs.asyncCoroutineScope,
            prefetchController
        )
    }

    private val TAG = PrefetchingControllerFactory::class.java.simpleName
}
