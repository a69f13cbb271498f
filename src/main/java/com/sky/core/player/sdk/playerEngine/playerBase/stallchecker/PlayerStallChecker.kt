/*
 * Detects a stall by watching one metric stop changing: checkStalled compares each value with the
 * previous one, starts timing from clock.endMs at the first unchanged reading, and reports a stall
 * once that time exceeds threshold. shouldStall permits checking only with a positive threshold,
 * the PLAYING state and a suitable asset type, and clears the timer otherwise. A new threshold, a
 * changed value or resetStall clears the running stall.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.stallchecker

import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import strings.StringDecoder
import timing.TimeRange
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * A generic mechanism for detecting player stalls.
 *
 * @param clock                           A clock to provide time measurements
 * @param metricName                      The specific metric we're going to observe
 * @param unit                            Metric unit.
 * @param logTagPrefix                    Prefix of the log tag.
 */
class PlayerStallChecker(
    private val clock: TimeRange,
    private val metricName: String,
    private val unit: String,
    private val logTagPrefix: String
) {

    private val logTag: String = logTagPrefix + StringDecoder.decode(14018)

    /**
     * Stall threshold in milliseconds; stall checking is enabled only when it is positive.
     */
    var threshold: Long = 0L
        set(value) {
            field = value
            // Any stall already being timed is discarded, so timing restarts under the new
            // threshold.
            stallStartTime = null

            CvLogger.verbose(logTag) { "${StringDecoder.decode(4571)}$value" }
        }

    val stallDuration: Duration
        get() {
            val startTime = stallStartTime
            return if (startTime != null) {
                // Measured against the clock's endMs at each read, so it grows while the stall
                // lasts; e.g. start 1000 and endMs 3500 give 2.5 seconds.
                val duration = clock.endMs - startTime
                duration.toDuration(DurationUnit.MILLISECONDS)
            } else {
                Duration.ZERO
            }
        }

    private var stallStartTime: Long? = null
    private var lastMetricValue: Long? = null
    private var loggedStall = false

    private fun shouldCheckForType(assetType: PlaybackType?, isPlayingOrWillPlayLivePreroll: Boolean): Boolean {
        return when (assetType) {
            PlaybackType.SingleLiveEvent,
            PlaybackType.Linear -> isPlayingOrWillPlayLivePreroll
            PlaybackType.VOD,
            PlaybackType.FullEventReplay,
            PlaybackType.Download,
            PlaybackType.Clip,
            PlaybackType.Preview -> true
            null -> false
        }
    }

    fun shouldStall(
        lastKnownPlayerState: PlaybackState?,
        assetType: PlaybackType?,
        isPlayingOrWillPlayLivePreroll: Boolean,
    ): Boolean {
        val canCheckStalled: Boolean = threshold > 0 &&
                lastKnownPlayerState == PlaybackState.PLAYING && shouldCheckForType(assetType, isPlayingOrWillPlayLivePreroll)

        // E.g. a positive threshold while BUFFERING returns false and drops the stall start.
        if (!canCheckStalled) {
            stallStartTime = null
        }
        return canCheckStalled
    }

    /**
     * @return true if the mechanism considers the stall condition to have occurred
     */
    fun checkStalled(currentMetricValue: Long): Boolean {
        val metricDelta = lastMetricValue?.let { currentMetricValue - it }
        lastMetricValue = currentMetricValue

        when {
            // The first reading only records a baseline, so a stall needs at least three equal
            // readings: baseline, timer start, then one past the threshold.
            metricDelta == null -> {
                return false
            }
            metricDelta != 0L   -> {
                resetStall()
                return false
            }
            else                -> {
                if (stallStartTime == null) {
                    // Timing begins at the first zero delta, so the time before it is not counted.
                    stallStartTime = clock.endMs
                } else {
                    val activeStallDuration = stallDuration
                    // Strictly greater: with threshold 2000 a stall of exactly 2000 ms is not
                    // reported; once past it, each further equal reading returns true until reset.
                    if (activeStallDuration > threshold.milliseconds) {
                        if (!loggedStall) {
                            CvLogger.debug(logTag) {
                                buildString {
                                    append(StringDecoder.decode(4275))
                                    append(metricName)
                                    append(StringDecoder.decode(4276))
                                    append(stallDuration.toString())
                                    append(StringDecoder.decode(4277))
                                    append(threshold)
                                    append(StringDecoder.decode(4278))
                                }
                            }
                            loggedStall = true
                        }

                        return true
                    }
                }
                return false
            }
        }
    }

    /**
     * lastMetricValue is kept, so the next reading is still compared with the previous one.
     */
    fun resetStall() {
        stallStartTime = null
        loggedStall = false
    }
}
