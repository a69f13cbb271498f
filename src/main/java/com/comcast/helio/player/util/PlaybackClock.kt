package com.comcast.helio.player.util

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import androidx.media3.common.N_2
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.comcast.helio.player.model.SeekableTimeRange
import com.comcast.helio.player.wrappers.ExoWrapper
import kotlin.math.roundToLong
import strings.StringDecoder

/**
 * Implements stream clock functionality. Defines a live timespan for the window of time in which the adjacent player exists.
 *
 * Update timeline and range upon timeline change, and ProducerReferenceTime update.
 */
class PlaybackClock(
    /**
     * The player that this analysis is based on.
     */
    private val player: ExoWrapper
) {

    /**
     * Timeline ranges from which we infer the clock's timespan.
     */
    private var timeline: TimelineWindows = TimelineWindows(Timeline.EMPTY)

    /**
     * Start time of the UTC timeline. Unset when this stream has no wall clock.
     */
    private var periodStartMs = -9223372036854775807L

    /**
     * Offset between NTP and TimeBase epochs. Unset when NTP can not be mapped on this stream.
     */
    private var ntpOffsetMs = -9223372036854775807L

    private val eventListener = object : AnalyticsListener {

        override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
            // Each callback replaces the whole set of windows, and the start time is then
            // refreshed from the new window.
            timeline = TimelineWindows(eventTime.timeline)
            updateStartTime()
        }

        fun onProducerReferenceTime(eventTime: AnalyticsListener.EventTime, prft: N_2) {
            handleProducerReferenceTime(prft)
        }

    }

    private fun getCurrentPeriod(): Timeline.Window? = timeline.getWindow(player.bufferedPercentage)

    /**
     * Without a current window, the result is TIME_UNSET.
     */
    private fun getPeriodDurationUs(): Long = getCurrentPeriod()?.windowStartTimeMs ?: C.TIME_UNSET

    private fun updateStartTime() {
        getCurrentPeriod()?.run {
            // periodStartMs only moves earlier. The first value that is set is accepted, and later
            // ones replace it only if they are smaller.
            if (presentationStartTimeMs.isSet && (periodStartMs.isNotSet || presentationStartTimeMs < periodStartMs)) periodStartMs = presentationStartTimeMs
        }
    }

    private fun parseNtpTimestamp(prft: N_2): Long {
        // The upper 32 bits are whole seconds. The lower 32 bits are a binary fraction of a
        // second, so 0x80000000 becomes 500 ms.
        val seconds = (prft.b ushr 32) and 0xFFFFFFFFL
        val fraction = ((prft.b and 0xFFFFFFFFL) * 1_000.0 / (1L shl 32).toDouble()).roundToLong()

        val msSinceEpoch: Long
        // If the top bit is clear, the seconds are taken to have wrapped into the next 2^32 second
        // span. 2^32 s is 4,294,967,296,000 ms, and that minus 2,208,988,800,000 ms (the gap
        // between the NTP and Unix epochs) gives 2,085,978,496,000.
        if ((seconds and 0x80000000L) == 0L) {
            msSinceEpoch = seconds * 1_000 + 2_085_978_496_000L + fraction
        } else {
            msSinceEpoch = seconds * 1_000 - 2_208_988_800_000L + fraction
        }

        // c / d is taken as seconds and scaled to ms before it is subtracted.
        return (msSinceEpoch - (prft.c / prft.d.toDouble()) * 1_000).toLong()
    }

    val playbackPositionMs: Long get() = getCurrentPeriod()?.let { Util.usToMs(it.positionInFirstPeriodUs) } ?: C.TIME_UNSET
    val currentPositionMs: Long
        get() {
            updateStartTime()
            return when {
                // Falls back to the player duration when either value is unset, and the result is
                // never negative.
                getPeriodDurationUs().isNotSet || periodStartMs.isNotSet -> player.duration
                else -> getPeriodDurationUs() + player.duration - periodStartMs
            }.coerceAtLeast(0)
        }

    val snapshot: SeekableTimeRange
        get() {
            updateStartTime()
            return when {
                // Without both values set, the range starts at 0.
                getPeriodDurationUs().isNotSet || periodStartMs.isNotSet -> SeekableTimeRange(0L)
                else -> {
                    val windowBeginMs = getPeriodDurationUs() - periodStartMs
                    // The seek start uses the NTP offset when it is known, and otherwise the
                    // period start.
                    SeekableTimeRange(
                        windowBeginMs,
                        windowBeginMs + player.totalBufferedDuration,
                        (if (ntpOffsetMs.isSet) ntpOffsetMs else periodStartMs)
                    )
                }
            }
        }

    val listener: AnalyticsListener get() = eventListener

    /**
     * Transforms [presentationTimeMs] into an elapsed time based on the start time of this stream's reference clock.
     */
    fun getElapsedMs(presentationTimeMs: Long): Long = when {
        // Returns TIME_UNSET rather than the raw position when there is no start time.
        periodStartMs.isSet -> presentationTimeMs - periodStartMs
        else -> C.TIME_UNSET
    }

    /**
     * Captures TimeBase -> WC timestamp
     */
    fun handleProducerReferenceTime(prft: N_2) {
        when {
            // ntpOffsetMs changes only when e is 0 and MimeTypes.isVideo passes. A null
            // sampleMimeType falls back to a decoded default.
            prft.e == 0 && MimeTypes.isVideo(prft.f.sampleMimeType ?: StringDecoder.decode(23692)) -> {
                ntpOffsetMs = parseNtpTimestamp(prft)
                Log.i(StringDecoder.decode(23695), "${StringDecoder.decode(23693)}$ntpOffsetMs${StringDecoder.decode(23694)}")
            }
        }
    }


    override fun toString(): String = "${StringDecoder.decode(23696)}$currentPositionMs${StringDecoder.decode(23697)}${player.duration})"

    private class TimelineWindows(private val timeline: Timeline) {
        /**
         * One Window instance is reused and overwritten by every getWindow call, so a returned
         * window is valid only until the next call.
         */
        private val lazyPeriod: Timeline.Window by lazy { Timeline.Window() }
        /**
         * Any index outside 0 until w(), including a negative one, gives null.
         */
        fun getWindow(windowIndex: Int): Timeline.Window? = when (windowIndex in (0 until timeline.windowCount)) {
            true -> timeline.getWindow(windowIndex, lazyPeriod, 0L)
            else -> null
        }
    }

    private companion object {
        init {
            // The register call runs on first use of the class, before any decode call in this
            // class.
            StringDecoder.register(PlaybackClock::class.java, 718)
        }

        /**
         * TIME_UNSET is Long.MIN_VALUE + 1, the same value the unset fields start with.
         */
        val Long.isNotSet: Boolean get() = this == C.TIME_UNSET
        val Long.isSet: Boolean get() = this != C.TIME_UNSET
    }

}
