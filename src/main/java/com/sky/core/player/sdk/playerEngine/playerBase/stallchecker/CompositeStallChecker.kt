package com.sky.core.player.sdk.playerEngine.playerBase.stallchecker

import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * A composite mechanism for detecting player stalls.
 *
 * Combines a checker on the playback position with a checker on the rendered frames count.
 *
 * @param playheadStallChecker    A checker telling whether the playback position has advanced or not
 * @param framesStallChecker      A checker telling whether the rendered frames count has advanced or not
 */
internal class CompositeStallChecker(
    val playheadStallChecker: PlayerStallChecker,
    val framesStallChecker: PlayerStallChecker,
) {

    internal enum class StallState {
        Playhead, PlayheadWithFramesOnItsWay, Frames
    }

    /**
     * Stall threshold in milliseconds; stall checking is disabled unless it is positive.
     */
    var stallThreshold: Long = 0L
        set(value) {
            // Each checker's threshold setter clears its stall start, so changing the threshold
            // restarts any stall timing. The deferral mark is kept.
            field = value
            framesStallChecker.threshold = value
            playheadStallChecker.threshold = value
        }

    /**
     * Used only to derive the deferral margin, half of its value.
     */
    var lastFrameMark: Duration? = null

    private var lastStallMark: Duration? = null

    fun canCheckStall(lastKnownPlayerState: PlaybackState?, assetType: PlaybackType?, isPlayingOrWillPlayLivePreroll: Boolean): Boolean {
        // The frames checker's answer is returned. Both checkers are consulted so that, when checking
        // is not allowed, each clears its own stall start.
        val canCheck = framesStallChecker.shouldStall(lastKnownPlayerState, assetType, isPlayingOrWillPlayLivePreroll)
        playheadStallChecker.shouldStall(lastKnownPlayerState, assetType, isPlayingOrWillPlayLivePreroll)
        return canCheck
    }

    fun checkStall(playhead: Long, renderedFramesCount: Long): StallState? {
        if (stallThreshold <= 0L) {
            return null
        }

        // A non-null mark means a playhead stall was deferred, holding the frames stall duration
        // at that moment.
        if (lastStallMark != null) {
            val markDuration = lastStallMark ?: Duration.ZERO
            val playheadStalled = playheadStallChecker.checkStalled(playhead)
            if (playheadStalled) {
                val framesStalled = framesStallChecker.checkStalled(renderedFramesCount)
                return if (framesStalled) resolveFramesStall() else {
                    val framesStalledSoFar = framesStallChecker.stallDuration
                    // Frames stall duration only grows while frames stay stalled, so a value below
                    // the mark means frames moved or were reset since deferral. The playhead stall
                    // is then reported. Otherwise keep waiting for the frames checker.
                    if (framesStalledSoFar < markDuration) resolvePlayheadStall() else resolveNoStall()
                }
            } else {
                lastStallMark = null // never mind, continue checking frames
                val framesStalled = framesStallChecker.checkStalled(renderedFramesCount)
                if (framesStalled) return resolveFramesStall()
            }

            return resolveNoStall()

        } else {
            // Frames are checked first. On a frames stall the playhead is not sampled in this
            // call.
            val framesStalled = framesStallChecker.checkStalled(renderedFramesCount)
            if (framesStalled) return resolveFramesStall()

            val playheadStalled = playheadStallChecker.checkStalled(playhead)
            if (playheadStalled) {
                // Defer the playhead stall while the frames checker is within the margin of its own threshold
                val markStall = stallThreshold.milliseconds - framesStallChecker.stallDuration <= elapsedSinceStallMark()
                if (markStall) {
                    lastStallMark = framesStallChecker.stallDuration
                } else {
                    return resolvePlayheadStall()
                }
            }

            return resolveNoStall()
        }
    }

    /**
     * PlayheadWithFramesOnItsWay is returned when frames had also started stalling. Both checkers
     * and the mark are cleared either way.
     */
    private fun resolvePlayheadStall(): StallState {
        val framesStalledSoFar = framesStallChecker.stallDuration
        val framesCheckerIsStallingFor = framesStalledSoFar > Duration.ZERO

        if (framesCheckerIsStallingFor) {
            playheadStallChecker.resetStall()
            framesStallChecker.resetStall()
            lastStallMark = null
            return StallState.PlayheadWithFramesOnItsWay
        }

        playheadStallChecker.resetStall()
        framesStallChecker.resetStall()
        lastStallMark = null
        return StallState.Playhead
    }

    private fun resolveFramesStall(): StallState {
        playheadStallChecker.resetStall()
        framesStallChecker.resetStall()
        lastStallMark = null
        return StallState.Frames
    }

    private fun resolveNoStall(): StallState? = null

    // Half of the last frame mark, or zero when it is not set.
    private fun elapsedSinceStallMark(): Duration = lastFrameMark?.div(2) ?: Duration.ZERO
}
