/*
 * Shows video-track debug details in rows 4 to 9 of ten: resolution, rate, dropped frames,
 * duration, playback speed and latency delta. populateEntries seeds these rows with placeholder
 * text and then redraws. Each player callback formats its value into a single row inside
 * runAndUpdate. Frame-rate and playback-rate callbacks both write row 5, so the one that arrived
 * last is the one displayed.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.util.AttributeSet
import strings.StringDecoder
import unnamed.PigeonUtils
import java.util.Locale
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds

internal class VideoInfoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : TrackInfoView(context, attrs, defStyleAttr, defStyleRes) {

    override val trackType: Int
        get() = 0

    override fun countEntries(): Int = 10

    override fun populateEntries() {
        super.populateEntries()
        val empty = StringDecoder.decode(22821)
        setResolutionEntry(empty)
        setRateEntry(empty)
        setSpeedEntry(empty)
        // Dropped frames start from their own initial text instead of the placeholder shared by
        // the other five rows.
        setFramesEntry(StringDecoder.decode(22822))
        setDurationEntry(empty)
        setDeltaEntry(empty)
        updateLayout()
    }

    override fun onFrameRate(frameRate: Float) = runAndUpdate {
        // String.format without a Locale uses the default locale, so the decimal separator can
        // differ by device.
        setRateEntry(String.format(StringDecoder.decode(9665), frameRate))
    }

    override fun onPlaybackRate(rate: Float) = runAndUpdate {
        setRateEntry(String.format(StringDecoder.decode(9597), rate))
    }

    override fun onFramesDropped(count: Int) = runAndUpdate {
        setFramesEntry(count.toString())
    }

    override fun onPlaybackSpeed(speed: Float) = runAndUpdate {
        // For example, a speed of 1.5 is shown as 1.5x.
        setSpeedEntry("${speed}x")
    }

    override fun onLatency(deltaMs: Long) = runAndUpdate {
        // The raw millisecond delta is passed in, and setDeltaEntry adds the unit suffix.
        setDeltaEntry(deltaMs.toString())
    }

    override fun onDuration(duration: Long) = runAndUpdate {
        setDurationEntry(
            duration.milliseconds.toComponents { hours, minutes, seconds, _ ->
                // Hours are only shown for durations longer than one hour
                when (duration.milliseconds > 1.hours) {
                    // For example, 5,400,000 ms is longer than one hour and is formatted with
                    // hours 1, minutes 30 and seconds 0.
                    true -> String.format(Locale.getDefault(), StringDecoder.decode(9697), hours, minutes, seconds)
                    // For example, 125,000 ms is formatted with minutes 2 and seconds 5.
                    false -> String.format(Locale.getDefault(), StringDecoder.decode(9698), minutes, seconds)
                }
            }
        )
    }

    override fun onVideoSize(width: Int, height: Int, pixelRatio: Float) = runAndUpdate {
        val ratio = String.format(StringDecoder.decode(9361), pixelRatio)
        // Builds width x height, then a fixed decoded text, then the formatted ratio, and closes
        // with ')'.
        setResolutionEntry("${width}x$height${StringDecoder.decode(9360)}$ratio)")
    }

    override fun getTitle(): String {
        return StringDecoder.decode(22823)
    }

    private fun setResolutionEntry(resolution: String) {
        val label = StringDecoder.decode(22820)
        entries[4] = PigeonUtils.formatEntry(label, resolution)
    }

    private fun setRateEntry(rate: String) {
        val label = StringDecoder.decode(22815)
        entries[5] = PigeonUtils.formatEntry(label, rate)
    }

    private fun setSpeedEntry(speed: String) {
        val label = StringDecoder.decode(22819)
        entries[8] = PigeonUtils.formatEntry(label, speed)
    }

    private fun setFramesEntry(frames: String) {
        val label = StringDecoder.decode(22816)
        entries[6] = PigeonUtils.formatEntry(label, frames)
    }

    private fun setDurationEntry(duration: String) {
        val label = StringDecoder.decode(22814)
        entries[7] = PigeonUtils.formatEntry(label, duration)
    }

    private fun setDeltaEntry(delta: String) {
        val label = StringDecoder.decode(22817)
        val suffix = StringDecoder.decode(22818)
        // The delta row is the only one in this view that adds a suffix after its value.
        entries[9] = PigeonUtils.formatEntryWithSuffix(label, delta, suffix)
    }

    private companion object {
        init {
            // Runs during class initialization, before any instance decodes a label.
            StringDecoder.register(VideoInfoView::class.java, 321)
        }

        const val LEGACY_FLAG_SEVENTH = 0

        const val LEGACY_FLAG_SIXTH = 0

        const val LEGACY_FLAG_FIFTH = 0

        const val LEGACY_FLAG_FOURTH = 0

        const val LEGACY_FLAG_THIRD = 0

        const val LEGACY_FLAG_SECOND = 0

        const val LEGACY_FLAG_FIRST = 0
    }
}
