package com.sky.core.player.sdk.playerEngine.playerBase.seek

import ads3.AdBreakData
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.subscription.StateEvent
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.sessionController.StateHistory
import timing.TimeWindow

/**
 * Interface for processing actions on seek events
 * */
interface SeekController {

    /**
     * Handle events from the player related to seek
     *
     * @param seekEvent event from player
     * @param stateHistory provider to access the last played state
     * @param lastKnownPlayState last known play state
     * @param adBreaks list of ad breaks for the current media
     * @param eventConsumer set of listeners to fire events to
     * @param lastKnownPlayheadReset set function to reset last known playhead position
     * @param lastKnownPlayStateCallback update last known play state
     * @param fireAdhocListenersAction fire events related to adhoc listeners
     * */
    fun onSeekEvent(
        seekEvent: StateEvent,
        stateHistory: StateHistory,
        lastKnownPlayState: PlaybackState?,
        adBreaks: List<AdBreakData>,
        eventConsumer: List<PlayerEventListener>,
        lastKnownPlayheadReset: () -> Unit,
        lastKnownPlayStateCallback: (PlaybackState) -> Unit,
        fireAdhocListenersAction: () -> Unit
    )

    /**
     * Seek to absolute time stamp in milli seconds
     * @param player video engine handling the seek action
     * @param mainContentPositionInMillis seek time stamp in milli seconds
     * @param exact specify if the seek should reach the time stamp precisely
     * @param adBreaks list of ad breaks for the current media
     * @param currentSeekableTimeRange current seekable time range of the ongoing media
     * @param lastKnownPlayStateCallback update last known play state
     * @param eventConsumer set of listeners to fire events to
     * */
    fun seekToPosition(
        player: HelioVideoEngine?,
        mainContentPositionInMillis: Long,
        exact: Boolean,
        adBreaks: List<AdBreakData>,
        currentSeekableTimeRange: TimeWindow,
        lastKnownPlayStateCallback: (PlaybackState) -> Unit,
        eventConsumer: List<PlayerEventListener>
    )

    /**
     * Clear queued seeks and reset seek position to 0
     * @param player video engine handling the seek action
     * @param eventConsumer set of listeners to fire events to
     * */
    fun resetSeek(
        player: HelioVideoEngine?,
        eventConsumer: List<PlayerEventListener>
    )

    /**
     * Last known playhead position from seek,
     * set when a seek action is performed
     * */
    val lastSeekPosition: Long?

    /**
     * Perform the next queued seek unless its position
     * matches the start time of [adBreak]
     * */
    fun seekNextIfNotInAdBreak(adBreak: AdBreakData?, seekAction: (Long, Boolean) -> Unit)

    /**
     * Replace all queued seeks with new values and perform the first one
     *
     * @param updateSeekQueue list of values to replace the current seek queue with
     * */
    fun replaceSeekQueue(updateSeekQueue: List<Pair<Long, Boolean>>, seekAction: (Long, Boolean) -> Unit)

    /**
     * Update player position and listeners
     *
     * @param player current player
     * @param playerPositionInMillis exact value to set new player position
     * @param listenerUpdateAction action to be performed on listeners related to seek
     * */
    fun updatePlayerPosition(
        player: HelioVideoEngine?,
        playerPositionInMillis: Long,
        listenerUpdateAction: () -> Unit
    )

    /**
     * Next seek request available if any
     * */
    fun nextSeekRequest(): Pair<Long, Boolean>?
}
