/*
 * Coordinates a content player and an ad player behind one set of playback and subtitle controls,
 * with the shared PlayerState deciding which one is active. Ad breaks reported by the ad player
 * collect in a list and become Timer tasks whose delays come from the content player's buffered
 * position. Each task posts back to the main looper and switches to the ad player only if content
 * is playing and the ad player reports state 3. Player listeners, the timeline stall watcher and
 * seeks switch back to the content player. Every rescheduling replaces the Timer, so tasks from an
 * older schedule never fire.
 */
package com.comcast.helio.player

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Q_2
import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.player.model.SeekableTimeRange
import com.comcast.helio.player.state.PlayerState
import com.comcast.helio.player.wrappers.SubtitleViewWrapper
import com.comcast.helio.subscription.EventReason
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.PlaybackErrorEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.util.RateLimiter
import errors.EmptyInputException
import java.util.Timer
import java.util.TimerTask
import player2.PlaybackControls
import player2.PlayerView
import player2.SubtitleControls

/**
 * Replacement based ad player.
 *
 * Keeps the content player's stream playing at all times alongside an ad player. Ad breaks
 * reported by the ad player are scheduled on a timer; when one is due and the ad player is ready,
 * playback switches over to the ad player. It switches back to the content player when the ad
 * ends, fails, stalls or a seek is requested.
 *
 * @param contentPlayer Player that holds the content stream
 * @param adPlayer Player that holds the ad stream
 * @param swapController Player state that exposes attributes common to both content and ad player.
 */
internal class ReplacementDaiPlayer(
    private val contentPlayer: SimplePlayer,
    private val adPlayer: SimpleAdPlayer,
    private val swapController: PlayerState,
    /**
     * Time for which an unchanged position counts as a buffering stall; null disables the check.
     */
    private val stallThresholdInMilliseconds: Long? = null,
    private val clock: Clock = Clock.DEFAULT,
    private val eventSubscriptionManager: EventSubscriptionManager? = null,
) : PlaybackControls, SubtitleControls {
    /**
     * Grows through the ad break listener, loses an entry when that ad fails or is seeked away,
     * and is emptied on every seek. Breaks whose delay has gone non-positive stay in the list but
     * are no longer scheduled.
     */
    private val adBreaks = mutableListOf<AdBreak>()

    /**
     * Set by resetTimer from init, so it is initialized before any listener can call
     * scheduleAdBreakTimers.
     */
    private lateinit var timer: Timer
    private val mainHandler = Handler(Looper.getMainLooper())
    private val rateLimiter = RateLimiter(900)
    /**
     * Last totalBufferedDurationMs seen in onTimelineChanged; null until the first event, and then
     * read as 0 by isStalledFor.
     */
    private var lastPosition: Long? = null
    /**
     * Start of the current unchanged stretch as read from clock.b(); null whenever there is no
     * stall in progress.
     */
    private var stallStartTime: Long? = null

    init {
        resetTimer()
        // The first lambda takes a playback state and the second takes a reason code checked by
        // shouldSwapToAd.
        contentPlayer.setListeners({ playbackState ->
            if (swapController.isActivePlayer(adPlayer) && adPlayer.isPlaying()) {
                Log.d(TAG, "${cl.i_2.a(24608)}$playbackState")
                // 3: ready
                if (playbackState == 3) {
                    Log.d(TAG, "${cl.i_2.a(24609)}$playbackState")
                    adPlayer.setMuted(true)
                } else {
                    Log.d(TAG, "${cl.i_2.a(24610)}$playbackState")
                    adPlayer.setMuted(false)
                }
            }

            // Each ready report recomputes all delays from the content player's fresh buffered
            // position.
            if (playbackState == 3) {
                scheduleAdBreakTimers()
            }
        }, { reason ->
            Log.i(TAG, "${cl.i_2.a(24628)}$reason${cl.i_2.a(24629)}${contentPlayer.getMediaId()}")
            // On a playlist change during an active linear ad the ad player is used only if it
            // already reports state 3 and the content player is active. Otherwise the ad player is
            // told it was not ready and content stays on screen.
            if (shouldSwapToAd(reason)) {
                if (adPlayer.getPlaybackState() == 3) {
                    if (swapController.isActivePlayer(contentPlayer)) {
                        switchToAdPlayer()
                    }
                } else {
                    if (!swapController.isActivePlayer(adPlayer)) {
                        Log.i(TAG, cl.i_2.a(24630))
                        adPlayer.onPlaybackNotReady()
                    }
                    switchToPlayer(contentPlayer)
                }
            } else {
                Log.d(TAG, "${cl.i_2.a(24631)}${contentPlayer.getMediaId()}")
            }
        })

        adPlayer.addAdBreakListener { list ->
            adBreaks += list
            // Scheduling goes through the main looper, the same thread that runs the switch posted
            // by AdBreakTimerTask.
            mainHandler.post(this::scheduleAdBreakTimers)
        }

        // Four lambdas are passed: a logging callback, playback state changes, errors, and a
        // reason-code callback that resets and reports the ad.
        adPlayer.setListeners({ playbackState ->
            Log.i(TAG, "${cl.i_2.a(24646)}$playbackState${cl.i_2.a(24647)}${contentPlayer.getMediaId()}")
            logState()
            adPlayer.logPositionMismatch()
        }, { playbackState ->
            Log.d(TAG, "${cl.i_2.a(24670)}$playbackState")
            when (playbackState) {
                // buffering
                2 -> {
                    Log.d(TAG, "${cl.i_2.a(24673)}${contentPlayer.getMediaId()}")
                }

                // ready
                3 -> {
                    Log.i(TAG, "${cl.i_2.a(24672)}${contentPlayer.getMediaId()}")
                }

                // ended
                4 -> {
                    // An ended ad is reported as stopped before control returns to content.
                    adPlayer.onPlaybackStopped()
                    Log.i(TAG, "${cl.i_2.a(24671)}${contentPlayer.getMediaId()}")
                    switchToPlayer(contentPlayer)
                }
            }
        }, { exception ->
            Log.e(TAG, cl.i_2.a(26799), exception)
            // The failed ad's break is dropped before rescheduling, so no timer is created for it
            // again.
            val adId = adPlayer.getAdId()
            if (adId != null) {
                removeAdBreakById(adId)
                scheduleAdBreakTimers()
            }
            // The failure report carries whether the ad was on screen, and only then does playback
            // move back to content.
            val isPlaying = swapController.isActivePlayer(adPlayer)
            adPlayer.onPlaybackFailed(isPlaying)
            if (isPlaying) {
                switchToPlayer(contentPlayer)
            }
        }, { reason: Int ->
            Log.i(TAG, "${cl.i_2.a(26821)}$reason${cl.i_2.a(26822)}${contentPlayer.getMediaId()}")
            logState()
            adPlayer.logPositionMismatch()
            adPlayer.resetAndReportAd()
        })

        // Timeline updates drive the buffering stall watcher
        eventSubscriptionManager?.subscribe(EventReason::class.java, ::onTimelineChanged)
    }

    // Reason 0: playlist changed
    private fun shouldSwapToAd(reason: Int) = adPlayer.isLinearAdActive() && reason == 0 && canPlayAd()

    /**
     * Leaving the buffering state clears stallStartTime, so the next buffering period measures its
     * stall from scratch.
     */
    private fun isBuffering(): Boolean {
        val isBuffering = swapController.getPlaybackState() == 2
        if (!isBuffering) {
            stallStartTime = null
        }
        return isBuffering
    }

    private fun isStalledFor(currentPosition: Long): Boolean {
        val threshold = stallThresholdInMilliseconds
        // Any change in the value, or a null threshold, ends the stall and returns false. Because
        // lastPosition defaults to 0, a first reading of 0 already counts as unchanged.
        if (threshold != null && currentPosition - (lastPosition ?: 0L) == 0L) {
            if (stallStartTime == null) {
                stallStartTime = clock.b()
            }

            // Example: threshold 5000, stallStartTime 1000 and a later clock.b() of 6000 give 6000
            // - 1000 = 5000 >= 5000, so the stall is reported.
            return clock.b() - stallStartTime!! >= threshold
        }

        stallStartTime = null
        return false
    }

    @androidx.annotation.n0_2
    fun onTimelineChanged(
        timelineChangedEvent: EventReason,
    ) {
        // Events without an event time are ignored, and they leave lastPosition untouched.
        timelineChangedEvent.eventTimeAlias?.let { eventTime ->
            val currentTotalLoadedMillis = eventTime.totalBufferedDurationMs
            // The short circuit means stall timing only runs while the shared state reports
            // buffering.
            if (isBuffering() && isStalledFor(currentTotalLoadedMillis)) {
                if (swapController.isActivePlayer(adPlayer)) {
                    // Stalled past the threshold while the ad plays: fall back to the content player
                    adPlayer.onPlaybackStalled()

                    scheduleAdBreakTimers()

                    switchToPlayer(contentPlayer)
                } else {
                    // A stall on the content player posts an error event carrying an
                    // EmptyInputException and does not switch players.
                    eventSubscriptionManager?.post(
                        PlayerErrorEvent(
                            timelineChangedEvent.eventTimeAlias,
                            PlaybackErrorEvent(EmptyInputException()),
                        ),
                    )
                }
            }

            // Stored after the checks so the next event compares against this one.
            lastPosition = currentTotalLoadedMillis
        }
    }

    private fun logState() {
        Log.d(
            TAG,
            "${cl.i_2.a(21413)}${adPlayer.getContentDuration()}${cl.i_2.a(21414)}${adPlayer.getContentPosition()}" +
                "${cl.i_2.a(21415)}${adPlayer.getBufferedPosition()}${cl.i_2.a(21416)}${contentPlayer.getMediaId()}",
        )
    }

    /**
     * Resetting first cancels every task from the previous schedule, which keeps a break from
     * being switched to twice.
     */
    private fun scheduleAdBreakTimers() {
        resetTimer()

        for (adBreak in adBreaks) {
            // Recomputed on each pass from the content player's buffered position.
            val currentTimeOffsetUs = Q_2.l1(contentPlayer.getBufferedPositionMs())
            // Fires 250 ms ahead of the ad break start
            val delay = (adBreak.getNonZeroStartTimeUs() - currentTimeOffsetUs) / 1000L - 250L
            Log.i(TAG, "${cl.i_2.a(21418)}$delay${cl.i_2.a(21419)}")
            // Breaks already reached or passed give a delay of zero or less and get no task.
            if (delay > 0) {
                timer.schedule(AdBreakTimerTask(), delay)
            }
        }
    }

    /**
     * Only the first break with a matching id is removed; later duplicates stay.
     */
    private fun removeAdBreakById(adBreakId: String) {
        val matchingAdBreak = adBreaks.firstOrNull { it.getAdBreakIdValue() == adBreakId }
        if (matchingAdBreak != null) {
            Log.w(TAG, "${cl.i_2.a(21410)}$matchingAdBreak.")
            adBreaks.remove(matchingAdBreak)
        }
    }

    /**
     * A cancelled Timer cannot take new tasks, so a fresh one is created every time.
     */
    private fun resetTimer() {
        cancelTimer()
        timer = Timer(cl.i_2.a(21411), false)
    }

    private fun cancelTimer() {
        // Guards the first call from init, which runs before timer is assigned.
        if (::timer.isInitialized) {
            timer.cancel()
        }
    }

    private fun canPlayAd(): Boolean {
        // A missing ad break id means the ad cannot play; otherwise the content player decides
        // through supportsSignal.
        val canPlayAd = adPlayer.getAdBreakId()?.let(contentPlayer::supportsSignal) ?: false
        if (!canPlayAd) {
            Log.w(TAG, cl.i_2.a(21412))
        }
        return canPlayAd
    }

    private fun switchToAdPlayer() {
        if (!swapController.isActivePlayer(adPlayer)) {
            // A missing ad duration is logged as Long.MAX_VALUE.
            val adDuration = adPlayer.getAdDuration() ?: Long.MAX_VALUE
            Log.i(TAG, "${cl.i_2.a(21425)}${Q_2.d2(adDuration)}${cl.i_2.a(21426)}")
            logState()
            adPlayer.logPositionMismatch()
            switchToPlayer(adPlayer)
            // Runs after the swap, so the ad player is already active when it is reset.
            adPlayer.onPlaybackReset()
        }
    }

    /**
     * Switching to the player that is already active does nothing.
     */
    private fun switchToPlayer(nextPlayer: PlayerView) {
        if (!swapController.isActivePlayer(nextPlayer)) {
            Log.d(TAG, "${cl.i_2.a(21421)}${if (swapController.isActivePlayer(contentPlayer)) cl.i_2.a(21422) else cl.i_2.a(21423)}${cl.i_2.a(21424)}${contentPlayer.getMediaId()}")
            swapController.switchPlayer(nextPlayer)
        }
    }

    override fun resetPlayer(reset: Boolean) {
        contentPlayer.resetPlayer(reset)
    }

// <editor-fold desc="PlaybackControls API">

    override fun prepare() {
        // Drops any pending ad break tasks; they are scheduled again on the next ready report or
        // ad break list.
        resetTimer()
        if (swapController.isActivePlayer(adPlayer)) {
            adPlayer.setMuted(false)
        }
        contentPlayer.setMuted(false)
    }

    override fun getStreamStartTimeMs(): Long? {
        return contentPlayer.getStreamStartTimeMs()
    }

    override fun play() {
        contentPlayer.play()
    }

    override fun pause() {
        // setMuted sets play-when-ready on these players, so false holds the ad.
        if (swapController.isActivePlayer(adPlayer)) {
            adPlayer.setMuted(false)
        }
        contentPlayer.pause()
    }

    override fun resume() {
        contentPlayer.resume()
    }

    override fun release() {
        // Cancels without creating a new Timer, since nothing is scheduled after release.
        cancelTimer()
        adPlayer.reset2()
        contentPlayer.stop()
        adPlayer.release()
        contentPlayer.release()
    }

    override fun stop() {
        // Unlike release, this leaves a usable Timer so ad breaks can be scheduled after a later
        // restart.
        resetTimer()
        adPlayer.reset2()
        contentPlayer.stop()
    }

    override fun setMuted(value: Boolean) {
        // The flag goes to swapController rather than to either player.
        swapController.setPlayWhenReady(value)
    }

    override fun setVolume(value: Float) {
        swapController.setVolume(value)
    }

    override fun getVolume(): Float {
        return swapController.getVolume()
    }

    override fun seekTo(timeMs: Long, exact: Boolean?) {
        // Seeking during an ad abandons it: its break is removed and it is reported as failed
        // while still on screen.
        if (swapController.isActivePlayer(adPlayer)) {
            Log.w(TAG, cl.i_2.a(21430))
            adPlayer.getAdId()?.let {
                removeAdBreakById(it)
            }
            adPlayer.onPlaybackFailed(true)
            adPlayer.setMuted(false)
        }

        // All breaks are cleared, so nothing is scheduled again until the ad player reports a new
        // list.
        adBreaks.clear()
        resetTimer()
        // Content is made active before the seek is applied to it.
        switchToPlayer(contentPlayer)
        contentPlayer.seekTo(timeMs, exact)
    }

    override fun getCurrentPosition(): Long {
        return contentPlayer.getCurrentPosition()
    }

    override fun isPlaying(): Boolean {
        return swapController.isReady()
    }

    override fun getPlaybackState(): Int {
        return swapController.getPlaybackState()
    }

    override fun getDurationMs(): Long {
        return contentPlayer.getDurationMs()
    }

    override fun getSeekPositionMs(): Long {
        return contentPlayer.getSeekPositionMs()
    }

    override fun getBufferedPositionMs(): Long {
        // Logging is throttled through rateLimiter so frequent polling does not flood the log.
        if (adPlayer.isLinearAdActive()) {
            if (rateLimiter.tryAcquire(cl.i_2.a(21429))) {
                logState()
            }
        }

        return if (swapController.isActivePlayer(adPlayer)) {
            adPlayer.getAdPosition()?.let { adPosition ->
                val adPositionMs: Long = Q_2.d2(adPosition)
                // While an ad is active this reports content duration plus ad position, e.g. 60000
                // + 3000 = 63000; without an ad position it falls back to the content value.
                adPlayer.getContentDuration() + adPositionMs
            } ?: contentPlayer.getBufferedPositionMs()
        } else {
            contentPlayer.getBufferedPositionMs()
        }
    }

    override fun getBufferedPercentage(): Int {
        return if (swapController.isActivePlayer(adPlayer)) {
            adPlayer.getCurrentWindowIndex()
        } else {
            contentPlayer.getBufferedPercentage()
        }
    }

    override fun getMediaModel(): SeekableTimeRange {
        return contentPlayer.getMediaModel()
    }

    override fun getCaptionView(): SubtitleViewWrapper? {
        return contentPlayer.getCaptionView()
    }

    // </editor-fold desc="PlaybackControls APi">

    companion object {
        private val TAG: String? = null
        private const val ZERO_MS: Long = 0
        const val UNUSED_TIMEOUT: Long = 0

        init {
            // Fills in the string constants of this class
            cl.i_2.a(ReplacementDaiPlayer::class.java, 150)
        }
    }

    override fun addView(view: SubtitleViewWrapper?) {
        contentPlayer.addView(view)
    }

    override fun removeView(view: SubtitleViewWrapper?) {
        contentPlayer.removeView(view)
    }

    override fun setBottomOffset(offsetInPixels: Int) {
        contentPlayer.setBottomOffset(offsetInPixels)
    }

    override fun setSubtitleStyle(styleCompat: CaptionStyleCompat, textSize: Float?, textSizeUnit: Int) {
        contentPlayer.setSubtitleStyle(styleCompat, textSize, textSizeUnit)
    }

    override fun setApplyEmbeddedStyle(applyEmbeddedSubtitleStyle: Boolean) {
        contentPlayer.setApplyEmbeddedStyle(applyEmbeddedSubtitleStyle)
    }

    inner class AdBreakTimerTask : TimerTask() {
        /**
         * Runs on the Timer thread and only posts work, so the player switch happens on the main
         * looper.
         */
        override fun run() {
            // Posting at the front of the queue lets the switch run before other queued
            // main-thread work.
            mainHandler.postAtFrontOfQueue {
                Log.i(TAG, cl.i_2.a(26884))
                // If content is not playing or the ad is not ready when the task fires, the break
                // is skipped until a later reschedule.
                if (contentPlayer.isPlaying() && adPlayer.getPlaybackState() == 3) {
                    switchToAdPlayer()
                }
            }
        }
    }
}
