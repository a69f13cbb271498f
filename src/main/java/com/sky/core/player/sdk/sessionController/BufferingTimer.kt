/*
 * Times out a buffering episode. Each start cancels any running timer, gives the new one a fresh
 * id and tells the listener at once, then launches a coroutine that waits timeoutMs. Waiting the
 * full time reports onTimerExpired. Any exceptional completion, including cancellation by stop or
 * by a later start, reports onTimerFailed with the change in timeRange.startMs since start.
 * Reports go to whatever attachedListener holds at reporting time, not to the listener passed to
 * that start.
 */
package com.sky.core.player.sdk.sessionController

import app.id.IdProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.kodein.di.DI
import org.kodein.di.instance
import timing.TimeRange

class BufferingTimer(
    private val timeoutMs: Long,
    di: DI,
) {
    private val timeRange by di.instance<TimeRange>()
    private val scope by di.instance<CoroutineScope>(tag = cl.i_2.a(39763))
    /**
     * A parentless supervisor job replaces the scope's job, so a failed or cancelled timer does
     * not cancel the injected scope.
     */
    private val timerScope = scope + SupervisorJob(null)
    private val idProvider by di.instance<IdProvider>()

    private var job: Job? = null
    private var timerId: String? = null

    // The listener the running timer reports to; removeListener detaches it.
    private var attachedListener: Listener? = null

    interface Listener {
        fun onTimerStarted(timeoutMs: Long, timerId: String)
        fun onTimerExpired(timeoutMs: Long, timerId: String) {}
        fun onTimerFailed(reason: Throwable?, bufferingDurationMs: Long, timerId: String) {}
    }

    private fun cancelJob(reason: String) {
        // Only an active job is cancelled; a finished or absent timer is left alone.
        job?.takeIf { it.isActive }?.cancel(CancellationException(reason))
    }

    fun start(listener: Listener) {
        cancelJob("${cl.i_2.a(39765)}$timerId${cl.i_2.a(39766)}")
        val id = idProvider.generateId()
        val startMs = timeRange.startMs

        listener.onTimerStarted(timeoutMs, id)
        attachedListener = listener

        val newJob = timerScope.launch {
            delay(timeoutMs)
            if (isActive) {
                attachedListener?.onTimerExpired(timeoutMs, id)
            } else {
                attachedListener?.onTimerFailed(
                    IllegalStateException(cl.i_2.a(40155)),
                    timeRange.startMs - startMs,
                    id
                )
            }
        }
        job = newJob

        // The exception is non-null only on cancellation or failure, so a plain expiry yields no
        // failed report. For example, startMs of 1000 at start and 3500 at stop gives 2500.
        newJob.invokeOnCompletion { caughtException ->
            caughtException?.let {
                attachedListener?.onTimerFailed(it, timeRange.startMs - startMs, id)
            }
        }

        // Stored after launching, so the next stop or start names this timer in its cancellation
        // message.
        timerId = id
    }

    fun stop() {
        cancelJob("${cl.i_2.a(39767)}$timerId${cl.i_2.a(39768)}")
    }

    /**
     * Detaches the listener without stopping the timer: the running timer reports to it no more.
     */
    fun removeListener(listener: Listener) {
        if (attachedListener === listener) {
            attachedListener = null
        }
    }
}
