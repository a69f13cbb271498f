/*
 * Holds the seek state that seek controllers share: a queue of pending (position, exact) requests
 * taken from the dependency graph, a rolling history of stitched timelines, and the last seek
 * event and position. Seeks go through applySeek, which records the target, moves the player and
 * tells listeners the state is SEEKING. Player seek events then reach onSeekEvent, which resolves
 * the timeline, reports the main-content playhead and, on PROCESSED, may restore the state held
 * before seeking. Queued requests are consumed by polling.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import ads3.AdBreakData
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.subscription.StateEvent
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.sessionController.StateHistory
import org.kodein.di.DI
import org.kodein.di.instance
import ads.stitch.StitchedTimeline
import ads.stitch.StitchedUtils
import strings.StringDecoder
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max

/**
 * Base class for any type of seek controller
 * @param kodein dependency graph
 * */
abstract class SeekControllerImpl(kodein: DI): SeekController {

    companion object {
        /**
         * Only used as the base of the range that seeds seekHistory; 1..5 gives five entries.
         */
        private const val DEFAULT_VALUE = 0
    }

    private val logTag = SeekControllerImpl::class.java.simpleName

    private val seekQueue: Queue<Pair<Long, Boolean>> by kodein.instance()

    private var lastSeekEvent: StateEvent? = null
    override var lastSeekPosition: Long? = null

    /**
     * Starts with five empty timelines. Every use removes the head and offers a newly resolved
     * timeline, so the size stays at five and remove() finds an entry only while the two calls
     * stay paired. LiveSeekController uses it the same way.
     */
    val seekHistory: Queue<StitchedTimeline> =
        ConcurrentLinkedQueue<StitchedTimeline>().apply {
            (DEFAULT_VALUE + 1 .. DEFAULT_VALUE + 5).forEach { _ ->
                offer(StitchedTimeline())
            }
        }

    override fun replaceSeekQueue(
        updateSeekQueue: List<Pair<Long, Boolean>>,
        seekAction: (Long, Boolean) -> Unit
    ) {
        // An empty list leaves the queue empty and runs nothing; otherwise the first pair is
        // removed and performed, and the rest wait for later polls.
        seekQueue.run {
            clear()
            addAll(updateSeekQueue)
            poll()?.let {
                seekAction(it.first, it.second)
            }
        }
    }

    override fun seekNextIfNotInAdBreak(adBreak: AdBreakData?, seekAction: (Long, Boolean) -> Unit) {
        // The head is removed whether or not it runs: with an ad break starting at 30000, a queued
        // (30000, true) is dropped without seeking, while (45000, false) is performed.
        seekQueue.poll()?.let {
            if (adBreak == null) { it } else if (it.first != adBreak.startTime) it else null
        }?.apply {
            seekAction(first, second)
        }
    }

    override fun resetSeek(
        player: HelioVideoEngine?,
        eventConsumer: List<PlayerEventListener>
    ) {
        // Clearing first stops any pending seek from running after the reset to 0.
        seekQueue.clear()
        applySeek(
            player = player,
            playerPositionInMillis = 0L,
            exact = true,
            eventConsumer = eventConsumer
        )
    }

    override fun onSeekEvent(
        seekEvent: StateEvent,
        stateHistory: StateHistory,
        lastKnownPlayState: PlaybackState?,
        adBreaks: List<AdBreakData>,
        eventConsumer: List<PlayerEventListener>,
        lastKnownPlayheadReset: () -> Unit,
        lastKnownPlayStateCallback: (PlaybackState) -> Unit,
        fireAdhocListenersAction: () -> Unit
    ) {
        // Seek events are not processed while loading
        if(lastKnownPlayState != PlaybackState.LOADING) {

            fireAdhocListenersAction()

            // A missing event time or a negative buffered duration becomes 0.
            val totalBufferedDurationMs =
                max(0L, seekEvent.eventTime?.totalBufferedDurationMs ?: 0L)

            val timeline =
                StitchedUtils.resolveTimeline(
                    seekHistory.remove(),
                    adBreaks,
                    totalBufferedDurationMs
                )

            seekHistory.offer(timeline)

            val playheadTimeMs =
                max(0L, timeline.getMainContentPlaybackTimeMs())

            when (seekEvent.state) {
                StateEvent.State.STARTED -> {
                    lastKnownPlayheadReset()
                    eventConsumer.forEach {
                        it.onSeekProcessed(playheadTimeMs, totalBufferedDurationMs)
                    }
                }
                StateEvent.State.PROCESSED -> {
                    // The seek has finished, so the recorded target is cleared.
                    lastSeekPosition = null
                    // Must run before lastSeekEvent is overwritten at the end of this method,
                    // since it compares this event with the previous one.
                    notifyPlayStateChanged(
                        seekEvent,
                        stateHistory,
                        lastKnownPlayState,
                        eventConsumer,
                        lastKnownPlayStateCallback
                    )

                    eventConsumer.forEach {
                        it.onSeekMainContent(playheadTimeMs)
                    }
                }
                else -> {
                    // Do nothing
                }
            }

        }

        // Recorded even while loading, so the next event is compared with this one.
        lastSeekEvent = seekEvent
    }

    override fun updatePlayerPosition(
        player: HelioVideoEngine?,
        playerPositionInMillis: Long,
        listenerUpdateAction: () -> Unit
    ) {
        // Unlike applySeek, this passes no exact flag and leaves lastSeekPosition unchanged.
        player?.seekTo(playerPositionInMillis)

        listenerUpdateAction()
    }

    /**
     * Returns null once the queue is empty.
     */
    override fun nextSeekRequest() = seekQueue.poll()

    private fun notifyPlayStateChanged(
        seekEvent: StateEvent,
        stateHistory: StateHistory,
        lastKnownPlayState: PlaybackState?,
        eventConsumer: List<PlayerEventListener>,
        lastKnownPlayStateCallback: (PlaybackState) -> Unit
    ) {
        // Nothing happens until a first seek event has been stored. Example: the previous event is
        // STARTED with 5000 ms buffered, this one also has 5000 ms, the state is SEEKING and the
        // history ends in PAUSED, so listeners and the callback get PAUSED.
        lastSeekEvent?.apply {
            val isStarted = state == StateEvent.State.STARTED
            val isProcessed = seekEvent.eventTime?.totalBufferedDurationMs == eventTime?.totalBufferedDurationMs
            val isSeekingFromPlayingOrPause = lastKnownPlayState == PlaybackState.SEEKING &&
                    (stateHistory.last() == PlaybackState.PAUSED || stateHistory.last() == PlaybackState.PLAYING)

            if (isStarted && isProcessed && isSeekingFromPlayingOrPause) {
                stateHistory.last()?.let {
                    CvLogger.debug(logTag) { "${StringDecoder.decode(39754)}${it.name}${StringDecoder.decode(39755)}" }
                    eventConsumer.forEach { listener ->
                        listener.onStateChanged(it)
                    }
                    lastKnownPlayStateCallback(it)
                }
            }
        }
    }

    fun applySeek(
        player: HelioVideoEngine?,
        playerPositionInMillis: Long,
        exact: Boolean,
        eventConsumer: List<PlayerEventListener>
    ) {

        // Recorded before the seek, even when player is null; onSeekEvent clears it on PROCESSED.
        lastSeekPosition = playerPositionInMillis

        player?.seekTo(playerPositionInMillis, exact)

        eventConsumer.forEach {
            it.onStateChanged(PlaybackState.SEEKING)
        }
    }
}
