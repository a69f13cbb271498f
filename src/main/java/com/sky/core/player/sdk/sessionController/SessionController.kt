package com.sky.core.player.sdk.sessionController

import android.graphics.Bitmap
import androidx.annotation.FloatRange
import androidx.annotation.MainThread
import ads2.AdEventListener
import ads3.AdBreakData
import cl.i_2
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.log.TimedGroup
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.ui.PlayerWindowMode
import java.util.Date

/**
 * Controls playback of a session.
 *
 * The underlying media player should be treated as unavailable once [close2] is called.
 */
@Suppress("TooManyFunctions")
public interface SessionController : CvCueManager {

    /**
     * Public so callers can read ZERO as SessionController.ZERO without an instance. As a const it
     * is inlined where it is read, so changing its value needs those callers recompiled.
     */
    public companion object {

        /**
         * The zero position at the start of the video.
         */
        public const val ZERO: Long = 0L

        /**
         * Runs once, when the companion is first initialized, not once per SessionController
         * implementation or instance. Reading ZERO alone may not trigger it, because const values
         * are inlined at the call site.
         */
        init {
            // Registers these classes with [i_2].
            i_2.a(SessionController::class.java, 414)
            // The companion is a separate class from the interface, so it is registered on its own
            // with a different number. Removing this line would leave only the interface
            // registered.
            i_2.a(SessionController.Companion::class.java, 952)
        }
    }

    /**
     * Closes the playback session.
     */
    public fun close2()

    /**
     * Instructs the current [SessionController] to playback from the current position if paused.
     *
     */
    public fun resume()

    /**
     * Instructs the current [SessionController] to pause playback if playing.
     *
     */
    public fun pause()

    /**
     * Instructs the current [SessionController] to restart playback by seeking to position -1.
     *
     */
    public fun restart() {
        // Passes -1 rather than ZERO, so every seekTo implementation must accept a negative
        // position. It relies on the defaults exact = false and no enforced-ads callback, so
        // enforced ad breaks from this seek are never handed back to the caller. It has no logic
        // of its own; overriding seekTo changes what restart does.
        seekTo(-1L)
    }

    /**
     * Adjusts the playback volume level.
     *
     * @param volume Volume level to set, between Zero and One inclusive.
     */
    public fun setVolume(@FloatRange(from = 0.0, to = 1.0) volume: Float)

    /**
     * Retrieves the current playback volume level.
     *
     * @return The current playback volume level, between Zero and One inclusive.
     */
    @MainThread
    public fun getVolume(): Float

    /**
     * Rewinds the playback position.
     *
     * @param amountInMilliseconds Amount to rewind in milliseconds. Default is 15000.
     * @param exact Whether the seek should be exact.
     * @param onEnforcedAds Optional callback receiving the enforced ad breaks.
     */
    public fun rewind(
        amountInMilliseconds: Long = 15000L,
        exact: Boolean = false,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)? = null,
    )

    /**
     * Seeks to the given position.
     *
     * @param positionInMilliseconds Position to seek to in milliseconds.
     * @param exact Whether the seek should be exact.
     * @param onEnforcedAds Optional callback receiving the enforced ad breaks.
     */
    public fun seekTo(
        positionInMilliseconds: Long,
        exact: Boolean = false,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)? = null,
    )

    /**
     * Fast forwards the playback position.
     *
     * @param amountInMilliseconds Amount to fast forward in milliseconds. Default is 15000.
     * @param exact Whether the seek should be exact.
     * @param onEnforcedAds Optional callback receiving the enforced ad breaks.
     */
    public fun fastForward(
        amountInMilliseconds: Long = 15000L,
        exact: Boolean = false,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)? = null,
    )

    /**
     * Informs the media player that it's running in the background.
     *
     */
    public fun enterBackground()

    /**
     * Starts playback.
     *
     */
    public fun play()

    /**
     * Mutes or unmutes playback.
     */
    public fun setMuted(on: Boolean = true)

    /**
     * Get current resolution.
     */
    @MainThread
    public fun getResolution(): Pair<Int, Int>

    /**
     * Instruct the [SessionController] to skip ad if possible
     */
    public fun skipAd()

    /**
     * Selects the audio track with the given [audioId]
     */
    public fun selectAudioTrack(audioId: Int)

    /**
     * Specify which [VideoQualityCap] to cap tracks to during playback
     */
    public fun setTrackCapabilities(cap: VideoQualityCap)

    /**
     * Adds an ad event listener
     */
    public fun addListener(listener: AdEventListener)

    /**
     * Remove passed in ad listener
     */
    public fun removeListener(listener: AdEventListener)

    /**
     * Disable any subtitles currently present
     */
    public fun disableSubtitles()

    /**
     * Selects the subtitle track with the given [subtitleId]
     */
    public fun selectSubtitle(subtitleId: Int)

    /**
     * @return True if the player is playing content, false otherwise.
     */
    public fun isPlaying(): Boolean

    /**
     * Sets the reference date for the playback session.
     *
     */
    public fun setReferenceDate(date: Date)

    /**
     * Returns the collected log entries.
     */
    public fun getLogEntries(): List<TimedGroup>

    /**
     * Sets the vertical position offset in pixels.
     */
    public fun setVerticalOffset(verticalPositionOffsetInPixels: Int)

    /**
     * Captures a frame at [position] and passes the resulting [Bitmap] to the completion block.
     */
    public fun captureFrame(position: Long, completionBlock: (Bitmap?) -> Unit)

    /**
     * Resets the controlled player.
     */
    public fun reset()

    /**
     * Set the player window mode for this controller.
     */
    public fun setUiMode(uiMode: PlayerWindowMode)

    /**
     * Updates the current session with the passed in [AssetMetadata]
     */
    public fun updateAssetMetadata(assetMetadata: AssetMetadata?)

    /**
     * Retrieve the currently selected asset id
     */
    public fun getAssetId(): String?

    /**
     * Returns the duration of the video
     */
    @MainThread
    public fun getDuration(): Long

    /**
     * Stops playback
     */
    public fun stop2()

    /**
     * Prepares the player
     */
    public fun prepare()
}
