package com.sky.core.player.sdk.playerEngine.playerBase.seek

import ads3.AdBreakData
import com.comcast.helio.api.HelioVideoEngine
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import org.kodein.di.DI
import ads.stitch.StitchedUtils
import timing.TimeWindow

/**
 * Controller class used to seek for live content
 * @param kodein dependency graph
 * */
class LiveSeekController(private val kodein: DI) : SeekControllerImpl(kodein) {

    override fun seekToPosition(
        player: HelioVideoEngine?,
        mainContentPositionInMillis: Long,
        exact: Boolean,
        adBreaks: List<AdBreakData>,
        currentSeekableTimeRange: TimeWindow,
        lastKnownPlayStateCallback: (PlaybackState) -> Unit,
        eventConsumer: List<PlayerEventListener>
    ) {
        /**
         * The seek window starts 60 seconds before the start of the current seekable time range,
         * so the user can seek into an additional 60 seconds of content.
         * */

        val liveSeekWindow = TimeWindow(
            start = currentSeekableTimeRange.start - 60000L,
            end = currentSeekableTimeRange.end
        )
        // A position of -1 is mapped to the -10 offset, which resolves against the current player position
        val positionOffset =
            when(mainContentPositionInMillis) {
                -1L -> {
                    -10L
                }
                else -> {
                    // Clamped into the window, then made relative to its start. Example: 150000 in
                    // 40000..400000 gives an offset of 110000.
                    liveSeekWindow.clampPosition(position = mainContentPositionInMillis) - liveSeekWindow.start
                }
            }

        val seekCorrectedPositionForLive =
            StitchedUtils.resolveTimeline(
                seekHistory.remove(),
                adBreaks,
                if (positionOffset == -10L) {
                    // An unset or null current position falls back to the window end.
                    player?.position
                        ?.takeIf { it.isPositionSet() }
                        ?.let { liveSeekWindow.start + it }
                        ?: liveSeekWindow.end
                } else {
                    liveSeekWindow.start + positionOffset
                }
            )

        seekHistory.offer(seekCorrectedPositionForLive)

        val ad = seekCorrectedPositionForLive.currentAdStatus?.adBreak

        if (ad != null) {
            /**
             * We are in an AdBreak: move past the break if that position is still
             * within the seek window, otherwise move to the start of the break
             * */
            val fetchStartTime = {
                when (ad) {
                    is AdBreakData.OffsetAdBreak -> {
                        ad.originalStartTime
                    }

                    is AdBreakData.SimpleAdBreak -> {
                        ad.startTime
                    }
                }
            }()

            // Skip past the break only if its end lies strictly before the window end. Example: a
            // start of 300000 with 30000 of ads in a window ending at 400000 gives 330000.
            val startTime =
                if (fetchStartTime + ad.totalDuration < liveSeekWindow.end) {
                    fetchStartTime + ad.totalDuration
                } else {
                    fetchStartTime
                }

            lastKnownPlayStateCallback(PlaybackState.SEEKING)
            // Converts the absolute ad time back to a window-relative position and always seeks
            // exactly.
            applySeek(
                player = player,
                playerPositionInMillis = startTime - liveSeekWindow.start,
                exact = true,
                eventConsumer = eventConsumer
            )

        } else {
            lastKnownPlayStateCallback(PlaybackState.SEEKING)
            // For a request of -1 outside an ad, the -10 offset itself is the position passed on.
            applySeek(
                player = player,
                playerPositionInMillis = positionOffset,
                exact = exact,
                eventConsumer = eventConsumer
            )
        }
    }

    // -9223372036854775807 marks an unset time
    private fun Long.isPositionSet(): Boolean {
        return this != -9223372036854775807L
    }
}
