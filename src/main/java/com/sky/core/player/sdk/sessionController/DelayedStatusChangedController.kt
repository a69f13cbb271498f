package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener
import ads3.AdBreakData
import ads3.AdData
import ads3.ViewPurpose
import app.errors.AdException
import app.errors.PlayerError
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.sessionController.SessionState.PLAYING
import com.sky.core.player.sdk.sessionController.SessionState.REBUFFERING
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import strings.StringDecoder

/*
Manages event delays in the player.

Delayed Rebuffering
-------------------
While the delay is armed, a REBUFFERING status is held back for the rebuffering delay configured
in PlayerConfiguration before it is propagated. Any other status arriving in the meantime cancels
the pending REBUFFERING status.

The delay is armed once the player is playing, either when playback starts or on ad events before
initial playback has started. We keep track of the time position between updates, and as soon as
the position moves again we drop the delay.
 */
/**
 * ## DelayedStatusChangedController
 *
 * Intercepts and conditionally delays [onStatusChanged] events from the [SessionEventListener] interface.
 */
internal class DelayedStatusChangedController(
    private val sessionEventListener: SessionEventListener,
    private val sessionOptions: PlayerConfiguration,
    private val threadScope: ThreadScope,
) : SessionEventListener by sessionEventListener, AdEventListener {

    /**
     * At most one delayed REBUFFERING is pending at a time. Any earlier job is cancelled before a
     * new one is stored.
     */
    private var rebufferingJob: Job? = null
    private var currentStatus: SessionState? = null
    /**
     * Null right after arming, so the first time update after arming only records a baseline.
     */
    private var lastPosition: Long? = null
    private var playing: Boolean = false
    private var initialPlaybackStarted: Boolean = false
    private var adBreakDataReceived: Boolean = false
    private var rebufferingDelayed: Boolean = false

    // region StatusChanged
    override fun onStatusChanged(status: SessionState) {
        // Runs before the delay check, so the first PLAYING status updates the playing state
        // before anything is forwarded.
        handlePlayingStatus(status)

        // Used as the rebuffering delay in milliseconds. Zero or a negative value means
        // REBUFFERING is never held back.
        val delay = sessionOptions.livePrerollBufferingEventDelayMs

        if (shouldDelayRebuffering(status, delay)) {
            // Rebuffering with a delay configured; schedule rebuffering
            scheduleRebufferingStatus(delay)
        } else {
            updateStatus(status)
        }
    }

    /**
     * Any status that is not being delayed cancels a pending REBUFFERING. For example, a short
     * stall followed by PLAYING never surfaces REBUFFERING.
     */
    private fun updateStatus(status: SessionState) {
        // If we have a rebuffering job, cancel it.
        cancelRebufferingJob(status)

        // Then propagate the new status
        notifyStatus(status)
    }

    private fun cancelRebufferingJob(status: SessionState) {
        rebufferingJob?.let {
            CvLogger.debug(TAG) { "${StringDecoder.decode(35799)}$status${StringDecoder.decode(35800)}" }
            it.cancel()
        }

        // Cleared even when nothing was pending, so hasPendingRebuffering reads false afterwards.
        rebufferingJob = null
    }

    private fun notifyStatus(status: SessionState) {
        // Deduping status update. We only really care when the state changes
        val changed = currentStatus != status

        // Repeated statuses are dropped, so PLAYING followed by PLAYING forwards only one PLAYING.
        // currentStatus is set before the dispatch.
        if (changed) {
            currentStatus = status
            threadScope.runWithThreadCheck { sessionEventListener.onStatusChanged(status) }
        }
    }

    private fun shouldDelayRebuffering(
        status: SessionState,
        delay: Long,
    ): Boolean = rebufferingDelayed && delay > 0 && status == REBUFFERING

    /**
     * Whether a delayed [REBUFFERING] status is still pending.
     */
    fun hasPendingRebuffering(): Boolean = rebufferingJob?.isActive == true
    // endregion

    // region TimeUpdate
    override fun onTimeUpdated(position: Long) {
        if (playing) {
            val positionExists = lastPosition != null
            val lastPosition = (lastPosition ?: 0)

            // Disarming needs a second update with a positive, different position. After arming,
            // updates of 5000 then 5000 keep the delay, and a following 6000 drops it. A position
            // of 0 never drops it.
            val rateChanged = (positionExists && (position > 0) && (position != lastPosition))
            // Turn off rebuffering delay when we start logging a change in the time
            if (rebufferingDelayed && rateChanged) {
                rebufferingDelayed = false
            }

            this.lastPosition = position
        }

        // Time updates are forwarded whether or not playback is in progress.
        threadScope.runWithThreadCheck { sessionEventListener.onTimeUpdated(position) }
    }
    // endregion

    /**
     * Marks the first [PLAYING] status. Unless ad break data was received before it, this also
     * marks initial playback as started.
     */
    private fun handlePlayingStatus(status: SessionState) {
        // Only the first PLAYING counts. playing is never set back to false here.
        if (!playing && status == PLAYING) {
            playing = true
            if (!adBreakDataReceived) {
                CvLogger.debug(TAG) { StringDecoder.decode(35803) }
                initialPlaybackStarted = true
            }
        }
    }

    private fun scheduleRebufferingStatus(delayInMilliseconds: Long) {
        // Cancel any pending rebuffering job before scheduling a new one.
        cancelRebufferingJob(REBUFFERING)

        // Each delayed REBUFFERING restarts the wait. With a 2000 ms delay, REBUFFERING at 0 ms
        // and again at 1500 ms surfaces at 3500 ms, unless another status cancels it first.
        rebufferingJob = threadScope.runCancellable {
            CvLogger.debug(TAG) {
                "${StringDecoder.decode(2052)}$delayInMilliseconds${StringDecoder.decode(2053)}"
            }
            // delay(delta) then call notifyStatus. We don't need to check the cancellation
            // status because if this job is cancelled, it'll throw the CancellationException
            // before reaching here.
            delay(delayInMilliseconds)
            // Passes through the dedupe, so nothing is forwarded if REBUFFERING is already the
            // current status.
            notifyStatus(REBUFFERING)
        }
    }

    /**
     * Arms the rebuffering delay the first time playback starts, then forwards the [onStarted]
     * call through the [ThreadScope].
     */
    override fun onStarted() {
        // The flag is set even when not yet playing. In that case armRebufferDelay returns early,
        // and later onStarted calls do not arm.
        if (!initialPlaybackStarted) {
            initialPlaybackStarted = true
            armRebufferDelay(synchronous = true)
        }

        threadScope.runWithThreadCheck { sessionEventListener.onStarted() }
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        // Keeps the first PLAYING status from marking initial playback as started.
        adBreakDataReceived = true
    }

    /**
     * Ad events arm the rebuffering delay while playing, unless initial playback has already
     * been marked as started.
     */
    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        armRebufferDelay(synchronous = false)
    }

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        armRebufferDelay(synchronous = false)
    }

    override fun onAdInsertionException(exception: AdException) {
        armRebufferDelay(synchronous = false)
    }

    private fun armRebufferDelay(synchronous: Boolean) {
        // No arming happens before the first PLAYING status.
        if (!playing) return

        if (!synchronous && initialPlaybackStarted) {
            // Only a synchronous arm proceeds once initial playback has started
            return
        }

        rebufferingDelayed = true
        // Resetting the baseline means the next time update alone cannot disarm the delay.
        lastPosition = null
    }

    private companion object {
        private val TAG = DelayedStatusChangedController::class.java.name
    }

    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> = emptyList()
}
