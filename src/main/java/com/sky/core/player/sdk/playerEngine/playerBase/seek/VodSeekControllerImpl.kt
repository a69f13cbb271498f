/*
 * Seeks video-on-demand playback: the requested main-content position is passed through
 * StitchedUtils.getStitchedPosition with the ad breaks, SEEKING is reported to the callback, and
 * the result is shifted past any watched ad break it would land on before the inherited applySeek
 * runs. The first matching watched break in list order decides the result.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.seek

import ads3.AdBreakData
import com.comcast.helio.api.HelioVideoEngine
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.playerEngine.playerBase.hasWatchedItem
import com.sky.core.player.sdk.playerEngine.playerBase.isPreRollAdBreak
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import org.kodein.di.DI
import ads.stitch.StitchedUtils
import timing.TimeWindow

internal class VodSeekControllerImpl(private val kodein: DI) : SeekControllerImpl(kodein) {
    override fun seekToPosition(
        player: HelioVideoEngine?,
        mainContentPositionInMillis: Long,
        exact: Boolean,
        adBreaks: List<AdBreakData>,
        currentSeekableTimeRange: TimeWindow,
        lastKnownPlayStateCallback: (PlaybackState) -> Unit,
        eventConsumer: List<PlayerEventListener>
    ) {
        val stitchedPosition = StitchedUtils.getStitchedPosition(adBreaks, mainContentPositionInMillis)
        lastKnownPlayStateCallback(PlaybackState.SEEKING)
        applySeek(player, adjustSeekPositionForAds(stitchedPosition, adBreaks), exact, eventConsumer)
    }

    private fun adjustSeekPositionForAds(
        seekPositionInMillis: Long,
        adBreaks: List<AdBreakData>
    ): Long {
        // A seek that lands on or just before a watched ad break is moved to just after the end of that break.
        adBreaks.forEach {
            if (it.hasWatchedItem()) {
                // For an OffsetAdBreak the window is based on originalStartTime; e.g. start 60000
                // and duration 30000 give an end of 90000.
                val originalStartTime = when (it) {
                    is AdBreakData.SimpleAdBreak -> it.startTime
                    is AdBreakData.OffsetAdBreak -> it.originalStartTime
                }
                val originalEndTime = originalStartTime + it.totalDuration

                // A watched pre-roll catches every seek up to its end; e.g. end 15000 and seek
                // 4000 return 16050.
                if (it.isPreRollAdBreak() && seekPositionInMillis <= originalEndTime) {
                    return originalEndTime + 1050L
                }

                // Other breaks catch only seeks within 1050 ms before their start: start 60000 and
                // seek 59000 give 91050, while 58900 is left unchanged.
                if (originalStartTime - 1050L
                    <= seekPositionInMillis &&
                    seekPositionInMillis <= originalStartTime
                ) {
                    return originalEndTime + 1050L
                }
            }
        }
        return seekPositionInMillis
    }
}
