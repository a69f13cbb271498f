package com.sky.core.player.sdk.playerEngine.playerBase

import android.graphics.Bitmap
import android.view.View
import ads3.AdBreakData
import captions.CaptionStyle
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import app.download.PlayoutResponse
import app.playback.ObstructionSet

/**
 * @suppress - Basic playback functionality common to all players.
 */
internal interface Player {
    /*********** Player info and settings ***********/
    val volume: Float

    /** Current playhead in milliseconds (the engine item's getPosition). */
    fun getPosition(): Long
    /**
     * Implementations that do not override this report ZERO_POSITION, not real buffer progress.
     */
    val bufferedPosition: Long
        get() = Player.ZERO_POSITION
    /**
     * The default (0, 0) is what implementations report when they do not override this.
     */
    val videoResolution: Pair<Int, Int>
        get() = Pair(0, 0)

    /**
     * By default a player counts as ready and never paused, unless the implementation overrides
     * these.
     */
    val isReady: Boolean
        get() = true

    val isPaused: Boolean
        get() = false

    fun setVolume(volume: Float)

    /**
     * Calling this without an argument enables the player.
     */
    fun setEnabled(on: Boolean = true)

    /**
     * Sets bitrate / resolution limits for the player.
     *
     * @param maximumBitrate maximum allowed bitrate
     * @param maxResolution [Pair] of [Int] values specifying the maximum allowed video resolution
     * @param shouldClearBuffer whether the buffer should be cleared when the limits are applied
     */
    fun setBitrateLimits(maximumBitrate: Int?, maxResolution: Pair<Int, Int>?, shouldClearBuffer: Boolean = false)

    /*********** Video playback functionality ***********/

    fun prepare()

    fun open(options: PlayerConfiguration)

    fun play()

    fun pause()

    fun resume()

    /**
     * The default does nothing, so stopping only has an effect in implementations that override
     * it.
     */
    fun stop() {
        // No-op
    }

    /**
     * By default this delegates with the same exact flag, so the position is treated as a
     * main-content position in milliseconds.
     */
    fun seekTo(positionInMilliseconds: Long, exact: Boolean) {
        seekToMainContent(positionInMilliseconds, exact)
    }

    /*********** Audio and subtitle track selection functionality ***********/

    fun selectAudioTrack(audioId: Int)

    fun selectSubtitleTrack(subtitleId: Int)

    /*********** Advert (Ads) playback functionality ***********/

    fun loadAdBreak(
        params: PlayoutResponse,
        adBreakData: List<AdBreakData>,
        expectedId3Tags: List<String>?,
        enableCSAI: Boolean = true,
        prefetchedItem: ContentUrlProvider? = null,
        urlTransformer: (manifestUrl: String, fallbackUrl: String?) -> String = { manifestUrl, _ -> manifestUrl },
    )

    /**
     * Sets the seek queue.
     *
     * @param seekQueue [List] of [Pair]s of a position in milliseconds and a flag
     */
    fun setSeekQueue(seekQueue: List<Pair<Long, Boolean>>)

    /**
     * Called when Ads playback started.
     */
    fun onStartAds()

    /**
     * Called when Ads playback stopped.
     */
    fun onStopAds()

    /**
     * Called when Ads playback paused.
     */
    fun onPauseAds()

    /**
     * Called when Ads playback resumed.
     */
    fun onResumeAds()

    /**
     * Called when Ads playback stopped / reset.
     */
    fun onAdsReset()

    /**
     * Sets Ads break information.
     *
     * @param adBreaks, [List] of [AdBreakData] played as Ads.
     */
    fun setAdBreaks(adBreaks: List<AdBreakData>) {
        // default empty implementation here
    }

    /*********** Seek functionality ***********/

    fun seekToMainContent(mainContentPositionInMillis: Long, exact: Boolean = false)

    /*********** Appearance settings for subtitles and close captions functionality ***********/

    fun setSubtitleAppearance(appearance: CaptionStyle? = null)

    fun setSubtitleOffset(verticalPositionOffsetInPixels: Int)

    fun setAdAppearance(appearance: CaptionStyle?)

    /*********** Subscribe for ads events and player playback errors ***********/

    fun addPlayerListener(listener: PlayerEventListener)

    fun removePlayerListener(listener: PlayerEventListener)

    /*********** Ovp and Helio system functionality ***********/

    /**
     * Releases the player.
     */
    fun release()

    /**
     * Stops and clears the player.
     */
    fun clear()

    /**
     * Notifies that an Ad break has started playback.
     */
    fun onAdBreakStarted(adBreak: AdBreakData) {
        // default empty implementation here
    }

    /**
     * Notifies that an Ad break has finished playback.
     */
    fun onAdBreakEnded(adBreak: AdBreakData) {
        // default empty implementation here
    }

    /**
     * Provides trick-play thumbnail support
     */
    suspend fun getThumbnail(position: Long): Bitmap? = null

    /**
     * The views the ad measurement may see over the video (the player view and its friendly
     * obstructions); players that report no ad views keep none.
     */
    var advertisingViews: ObstructionSet?
        get() = null
        set(@Suppress("UNUSED_PARAMETER") value) {}

    /**
     * Get the video view
     */
    val videoView: View?
        get() = null

    /**
     * @suppress - companion object with const values
     */
    companion object {
        /**
         * Both constants equal 0L. bufferedPosition uses ZERO_POSITION as its default.
         */
        internal const val ZERO_POSITION = 0L
        internal const val DEFAULT_POSITION = 0L
    }
}
