package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * One playback as the session controller drives it: the engine item loads a playout response into
 * the playback engine, controls it, and reports its events to the [PlayerEventListener]s added.
 * Positions and durations are in milliseconds. The controls it shares with every player are
 * [Player]'s; an item adds what follows.
 */
internal interface PlayerEngineItem : Player {

    /** Duration of the stream, 0 while unknown. */
    val duration: Long

    fun setMuted(muted: Boolean)

    fun disableSubtitles()

    fun setAdBreakData(adBreakData: List<AdBreakData>, assetType: PlaybackType)
}
