/*
 * Turns media3 player, analytics and DRM callbacks into logcat lines, one instance serving as
 * listener for all three interfaces. Most callbacks prefix their message with seconds elapsed
 * since this logger was built, taken from its own clock rather than the EventTime passed in. Small
 * label helpers map integer codes and formats to text, and describeFormat assembles format
 * details. onTracksChanged joins the track selector's current mapping with the player's Tracks to
 * show which tracks are selected. onTimelineChanged reuses one Window and one Period as scratch
 * objects.
 */
package com.comcast.helio.player.util

import android.os.SystemClock
import android.util.Log
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import cl.i_2
import java.text.NumberFormat
import java.util.Locale

/**
 * Logs player, analytics and DRM events to logcat for debugging purposes.
 */
class PlayerLogger(
    private val trackSelector: MappingTrackSelector,
) : AnalyticsListener,
    Player.Listener,
    DrmSessionEventListener {

    /**
     * The init block runs once during class initialization, ahead of TIME_FORMAT's setup, because
     * companion initializers run in textual order.
     */
    companion object {
        init {
            i_2.a(PlayerLogger::class.java, 916)
        }

        /**
         * Caps how many periods, and separately how many windows, onTimelineChanged prints. With 5
         * windows, 3 window lines are printed followed by one ellipsis line.
         */
        private const val MAX_TIMELINE_ITEM_LINES = 3
        /**
         * Shared by every formatTimeSeconds call. Locale.US fixes '.' as the decimal point, and
         * two fixed fraction digits round 1.234 to "1.23" and pad 2 to "2.00". Turning grouping
         * off keeps 3723.5 as "3723.50", with no thousands separator.
         */
        private val TIME_FORMAT = NumberFormat.getInstance(Locale.US).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
            isGroupingUsed = false
        }
    }

    /**
     * Captured once at construction, and every elapsed time string is measured from here. Two
     * loggers built at different moments therefore print different offsets for the same event.
     * elapsedRealtime is monotonic and keeps counting through deep sleep.
     */
    private val startRealtimeMs = SystemClock.elapsedRealtime()
    /**
     * onTimelineChanged overwrites these on each getWindow or getPeriod call, so values read from
     * them hold only until the next call.
     */
    private val window = Timeline.Window()
    private val period = Timeline.Period()

    /**
     * A group with fewer than two tracks has nothing to adapt between, so it gets one fixed label
     * whatever adaptiveSupport says. Otherwise the value picks among three known codes, and any
     * other value falls to the else label.
     */
    private fun describeTrackSupport(trackCount: Int, adaptiveSupport: Int): String {
        if (trackCount < 2) return i_2.a(23519)
        // Adaptive support: 0 = not supported, 8 = not seamless, 16 = seamless
        return when (adaptiveSupport) {
            0 -> i_2.a(23523)
            8 -> i_2.a(23522)
            16 -> i_2.a(23521)
            else -> i_2.a(23520)
        }
    }

    /**
     * A null format yields one fixed label. Otherwise id and sample MIME type are always appended,
     * even when null, and each optional field is appended only when set. For example, a 1920 by
     * 1080 video with no bitrate gets "1920x1080" but no bitrate part.
     */
    private fun describeFormat(format: Format?): String {
        if (format == null) return i_2.a(23524)
        val builder = StringBuilder()
        builder.append(i_2.a(23525) + format.id).append(i_2.a(23526)).append(format.sampleMimeType)
        if (format.bitrate != Format.NO_VALUE) {
            builder.append(i_2.a(23527)).append(format.bitrate)
        }
        // Resolution is shown only when both dimensions are known, so a format with width set and
        // height unset prints neither.
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            builder.append(i_2.a(23528)).append(format.width).append("x").append(format.height)
        }
        // frameRate is a Float, so the integer NO_VALUE sentinel is converted before comparing (-1
        // becomes -1.0f).
        if (format.frameRate != Format.NO_VALUE.toFloat()) {
            builder.append(i_2.a(23529)).append(format.frameRate)
        }
        if (format.channelCount != Format.NO_VALUE) {
            builder.append(i_2.a(23530)).append(format.channelCount)
        }
        if (format.sampleRate != Format.NO_VALUE) {
            builder.append(i_2.a(23531)).append(format.sampleRate)
        }
        if (format.language != null) {
            builder.append(i_2.a(23532)).append(format.language)
        }
        return builder.toString()
    }

    // Format support: 0 = unsupported type, 1 = unsupported subtype, 3 = exceeds capabilities, 4 = handled
    private fun formatSupportLabel(formatSupport: Int): String =
        when (formatSupport) {
            // Code 2 is not matched here; like any other unlisted value, it falls to the else
            // label.
            0 -> i_2.a(23538)
            1 -> i_2.a(23537)
            3 -> i_2.a(23536)
            4 -> i_2.a(23535)
            else -> i_2.a(23534)
        }

    /**
     * Reason codes 1 through 5 get their own labels, and 0 or any other value falls to the else
     * label. onPlayWhenReadyChanged also passes its reason through here.
     */
    private fun discontinuityReasonLabel(reason: Int): String =
        when (reason) {
            1 -> i_2.a(23544)
            2 -> i_2.a(23543)
            3 -> i_2.a(23542)
            4 -> i_2.a(23541)
            5 -> i_2.a(23540)
            else -> i_2.a(23539)
        }

    /**
     * Converts milliseconds since construction into seconds. For example, 2500 ms after
     * startRealtimeMs becomes "2.50".
     */
    private fun getElapsedTimeString() =
        formatTimeSeconds(SystemClock.elapsedRealtime() - startRealtimeMs)

    // Playback states: 1 = idle, 2 = buffering, 3 = ready, 4 = ended
    private fun playbackStateLabel(state: Int): String =
        when (state) {
            // 0, or any value above 4, falls to the else label.
            1 -> i_2.a(23549)
            2 -> i_2.a(23548)
            3 -> i_2.a(23547)
            4 -> i_2.a(23546)
            else -> i_2.a(23545)
        }

    // -9223372036854775807L marks an unset time
    private fun formatTimeSeconds(timeMs: Long): String =
        if (timeMs == -9223372036854775807L) i_2.a(23550) else TIME_FORMAT.format(timeMs / 1000f).toString()

    /**
     * Fills the selected column of the track dump. Unmapped groups always pass false.
     */
    private fun yesNoLabel(enabled: Boolean) = when (enabled) {
        true -> i_2.a(23552)
        false -> i_2.a(23553)
    }

    private fun isTrackSelected(
        tracks: Tracks,
        group: TrackGroup,
        trackIndex: Int,
    ): Boolean {
        // Takes the first group in the player's Tracks whose media group id matches. If no group
        // matches, the track counts as not selected. trackIndex is used as given, so it must be
        // valid for the matched group.
        val trackGroup = tracks.groups.find { it.mediaTrackGroup.id == group.id }
        return trackGroup?.isTrackSelected(trackIndex) ?: false
    }

    /**
     * The session state is logged as its raw integer, with no label mapping.
     */
    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {
        val eventTimeString = getElapsedTimeString()
        val stateString = state
        Log.d(i_2.a(23558), i_2.a(23556) + eventTimeString + i_2.a(23557) + stateString + ']')
    }

    /**
     * Logged without an elapsed time prefix, as are the shuffle, loading and audio session
     * messages.
     */
    override fun onRepeatModeChanged(repeatMode: Int) {
        Log.d(i_2.a(23560), i_2.a(23559) + repeatMode)
    }

    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        val eventTimeString = getElapsedTimeString()
        Log.d(i_2.a(23564), i_2.a(23563) + eventTimeString + ']')
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        val eventTimeString = getElapsedTimeString()
        val playWhenReadyString = playWhenReady
        // playWhenReady prints as true or false, and the reason's text depends on
        // discontinuityReasonLabel's mapping.
        val reasonString = discontinuityReasonLabel(reason)
        Log.d(i_2.a(23567), i_2.a(23565) + eventTimeString + i_2.a(23566) + playWhenReadyString + i_2.a(23566) + reasonString + ']')
    }

    override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        val eventTimeString = getElapsedTimeString()
        // periodUid is read through a safe call, so a null mediaPeriodId prints "null" instead of
        // throwing.
        Log.d(i_2.a(23571), i_2.a(23568) + eventTimeString + i_2.a(23569) + windowIndex + i_2.a(23570) + mediaPeriodId?.periodUid + ']')
    }

    override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        val eventTimeString = getElapsedTimeString()
        Log.d(i_2.a(23575), i_2.a(23572) + eventTimeString + i_2.a(23573) + windowIndex + i_2.a(23574) + mediaPeriodId?.periodUid + ']')
    }

    override fun onDrmSessionManagerError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, error: Exception) {
        val eventTimeString = getElapsedTimeString()
        // Logged at error level with the exception attached, so logcat also prints its stack
        // trace.
        Log.e(
            i_2.a(23580),
            i_2.a(23577) + eventTimeString + i_2.a(23578) + windowIndex + i_2.a(23579) + mediaPeriodId?.periodUid + ']', error,
        )
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        val eventTimeString = getElapsedTimeString()
        // An unknown state still logs, under playbackStateLabel's else label.
        val playbackStateString = playbackStateLabel(playbackState)
        Log.d(i_2.a(23583), i_2.a(23581) + eventTimeString + i_2.a(23582) + playbackStateString + ']')
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
        // A header and a trailer line on the same tag bracket the entries. An empty Metadata
        // (length 0) logs only those two lines.
        val message = i_2.a(23586)
        val tag = i_2.a(23587)
        Log.d(tag, message)

        val size = metadata.length()
        for (i in 0 until size) {
            // Each entry is logged at info level through its toString.
            Log.i(tag, i_2.a(23588) + metadata.get(i))
        }

        Log.d(tag, i_2.a(23589))
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
        // Only the new position's positionMs is logged; oldPosition is never read.
        val message = i_2.a(23592) + reason + i_2.a(23593) + newPosition.positionMs
        val tag = i_2.a(23594)
        Log.d(tag, message)

        // An extra line is written only for reason 1. Every other reason logs just the line above.
        if (reason == 1) {
            Log.d(tag, i_2.a(23595))
        }
    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long,
    ) {
        // Only the elapsed time is logged. Buffer size, buffered duration and time since the last
        // feed are left out.
        Log.e(
            i_2.a(23599),
            i_2.a(23597) + getElapsedTimeString() + i_2.a(23598),
        )
    }

    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {
        Log.d(i_2.a(23602), i_2.a(23601) + audioSessionId + ']')
    }

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        // decoderReuseEvaluation is not read; describeFormat supplies all the detail.
        Log.d(i_2.a(23607), i_2.a(23605) + getElapsedTimeString() + i_2.a(23606) + describeFormat(format) + ']')
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        Log.d(i_2.a(23612), i_2.a(23610) + getElapsedTimeString() + i_2.a(23611) + describeFormat(format) + ']')
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        Log.d(i_2.a(23614), i_2.a(23613) + shuffleModeEnabled)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        Log.d(i_2.a(23616), i_2.a(23615) + isLoading + ']')
    }

    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        // decoderCounters is ignored here, as in the other enabled and disabled callbacks.
        Log.d(i_2.a(23620), i_2.a(23619) + getElapsedTimeString() + ']')
    }

    override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        Log.d(i_2.a(23624), i_2.a(23621) + getElapsedTimeString() + i_2.a(23622) + windowIndex + i_2.a(23623) + mediaPeriodId?.periodUid + ']')
    }

    override fun onDrmSessionReleased(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        Log.d(i_2.a(23628), i_2.a(23625) + getElapsedTimeString() + i_2.a(23626) + windowIndex + i_2.a(23627) + mediaPeriodId?.periodUid + ']')
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // Counts are logged first, then up to MAX_TIMELINE_ITEM_LINES periods and up to the same
        // number of windows. A trailer line closes the dump.
        val periodCount = timeline.periodCount
        val windowCount = timeline.windowCount
        val message = i_2.a(23630) + periodCount + i_2.a(23631) + windowCount
        val tag = i_2.a(23632)
        Log.d(tag, message)
        for (i in 0 until Math.min(periodCount, MAX_TIMELINE_ITEM_LINES)) {
            // false skips filling the period's id and uid, which are not printed. Util.usToMs
            // passes an unset duration through unchanged, so an unknown duration reaches
            // formatTimeSeconds' unset branch.
            timeline.getPeriod(i, period, false)
            Log.d(tag, i_2.a(23633) + formatTimeSeconds(Util.usToMs(period.durationUs)) + ']')
        }
        // One ellipsis string serves both lists. With 4 periods and 2 windows, the output is 3
        // period lines, an ellipsis, then 2 window lines with no second ellipsis.
        val ellipsis = i_2.a(23634)
        if (periodCount > MAX_TIMELINE_ITEM_LINES) {
            Log.d(tag, ellipsis)
        }
        // Each window line shows durationUs as time, then isSeekable and isDynamic as raw values.
        for (i in 0 until Math.min(windowCount, MAX_TIMELINE_ITEM_LINES)) {
            timeline.getWindow(i, window)
            Log.d(tag, i_2.a(23635) + formatTimeSeconds(Util.usToMs(window.durationUs)) + i_2.a(23636) + window.isSeekable + i_2.a(23636) + window.isDynamic + ']')
        }
        if (windowCount > MAX_TIMELINE_ITEM_LINES) {
            Log.d(tag, ellipsis)
        }
        Log.d(tag, i_2.a(23637))
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // elapsedMs is ignored; only the count of dropped frames is logged.
        Log.d(i_2.a(23641), i_2.a(23639) + getElapsedTimeString() + i_2.a(23640) + droppedFrames + ']')
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        // Only the decoder name is logged. The initialization timestamp and duration are not.
        Log.d(i_2.a(23646), i_2.a(23644) + getElapsedTimeString() + i_2.a(23645) + decoderName + ']')
    }

    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        Log.d(i_2.a(23650), i_2.a(23649) + getElapsedTimeString() + ']')
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        // The mapping comes from the track selector, and tracks is used only to decide selection.
        // If there is no mapping yet, one line is logged and the method returns.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        val tag = i_2.a(23653)
        if (mappedTrackInfo == null) {
            Log.d(tag, i_2.a(23654))
            return
        }
        Log.d(tag, i_2.a(23655))
        val rendererCount = mappedTrackInfo.rendererCount
        for (rendererIndex in 0 until rendererCount) {
            val rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            // A renderer with no mapped groups produces no output at all, not even a header.
            if (rendererTrackGroups.length > 0) {
                Log.d(tag, i_2.a(23666) + rendererIndex + i_2.a(23664))
                val groupCount = rendererTrackGroups.length
                for (groupIndex in 0 until groupCount) {
                    val trackGroup = rendererTrackGroups.get(groupIndex)
                    // false leaves tracks that exceed the renderer's capabilities out of the
                    // adaptive support answer.
                    val adaptiveSupport = mappedTrackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false)
                    val supportString = describeTrackSupport(trackGroup.length, adaptiveSupport)
                    Log.d(tag, i_2.a(23662) + groupIndex + i_2.a(23667) + supportString + i_2.a(23664))
                    val trackCount = trackGroup.length
                    for (trackIndex in 0 until trackCount) {
                        // Selection comes from the player's Tracks while support comes from the
                        // mapping. isTrackSelected joins the two by group id.
                        val isSelected = isTrackSelected(tracks, trackGroup, trackIndex)
                        val selectionString = yesNoLabel(isSelected)
                        val formatSupport = mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)
                        val supportString = formatSupportLabel(formatSupport)
                        val format = trackGroup.getFormat(trackIndex)
                        Log.d(tag, i_2.a(23661) + selectionString + i_2.a(23660) + trackIndex + i_2.a(23659) + describeFormat(format) + i_2.a(23658) + supportString)
                    }
                    Log.d(tag, i_2.a(23657))
                }
                Log.d(tag, i_2.a(23656))
            }
        }
        // These groups have no renderer index, so there is no support value to query. Each track
        // is printed as not selected, with formatSupportLabel(0).
        val unassociatedGroups = mappedTrackInfo.unmappedTrackGroups
        if (unassociatedGroups.length > 0) {
            Log.d(tag, i_2.a(23670))
            val groupCount = unassociatedGroups.length
            for (groupIndex in 0 until groupCount) {
                // Unlike the renderer group headers, this header carries no adaptive support text.
                Log.d(tag, i_2.a(23662) + groupIndex + i_2.a(23664))
                val trackGroup = unassociatedGroups.get(groupIndex)
                val trackCount = trackGroup.length
                for (trackIndex in 0 until trackCount) {
                    val selectionString = yesNoLabel(false)
                    val supportString = formatSupportLabel(0)
                    val format = trackGroup.getFormat(trackIndex)
                    Log.d(tag, i_2.a(23661) + selectionString + i_2.a(23660) + trackIndex + i_2.a(23659) + describeFormat(format) + i_2.a(23658) + supportString)
                }
                Log.d(tag, i_2.a(23657))
            }
            Log.d(tag, i_2.a(23656))
        }
        // The final trailer is written on every path past the null-mapping check, whether or not
        // any groups were printed.
        Log.d(tag, i_2.a(23671))
    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {
        Log.d(i_2.a(23675), i_2.a(23674) + getElapsedTimeString() + ']')
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        // Only the decoder name is logged, as in the audio variant.
        Log.d(i_2.a(23680), i_2.a(23678) + getElapsedTimeString() + i_2.a(23679) + decoderName + ']')
    }

    override fun onPlayerError(error: PlaybackException) {
        // Logged at error level with the exception attached, so logcat prints its stack trace. No
        // error code is extracted separately.
        Log.e(i_2.a(23683), i_2.a(23682) + getElapsedTimeString() + ']', error)
    }
}
