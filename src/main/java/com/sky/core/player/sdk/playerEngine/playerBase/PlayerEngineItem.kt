package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import android.graphics.Bitmap
import android.view.View
import app.download.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.PlaybackType
import captions.CaptionStyle
import com.sky.core.player.sdk.prefetch.ContentUrlProvider

/**
 * One playback as the session controller drives it: the engine item loads a playout response into
 * the playback engine, controls it, and reports its events to the [PlayerEventListener]s added.
 * Positions and durations are in milliseconds.
 */
internal interface PlayerEngineItem {

    /** The view the video is drawn into, once the engine has one. */
    val videoView: View?

    val isPaused: Boolean

    val isReady: Boolean

    /** Duration of the stream, 0 while unknown. */
    val duration: Long

    val volume: Float

    /** Current playhead: main content position for VOD, stream position for live. */
    fun getPosition(): Long

    /** Loads [params] into the engine with its ad breaks; the player starts when autoPlay is set. */
    fun loadAdBreak(
        params: PlayoutResponse,
        adBreakData: List<AdBreakData>,
        expectedId3Tags: List<String>?,
        enableCSAI: Boolean = true,
        prefetchedItem: ContentUrlProvider? = null,
        urlTransformer: (manifestUrl: String, fallbackUrl: String?) -> String = { manifestUrl, _ -> manifestUrl },
    )

    fun play()

    fun pause()

    fun resume()

    fun stop()

    /** Stops the engine and releases it. */
    fun release()

    fun seekTo(position: Long, accurate: Boolean)

    fun seekToMainContent(mainContentPositionInMillis: Long, exact: Boolean = false)

    fun setSeekQueue(seekQueue: List<Pair<Long, Boolean>>)

    fun addPlayerListener(listener: PlayerEventListener)

    fun removePlayerListener(listener: PlayerEventListener)

    fun setVolume(volume: Float)

    fun setMuted(muted: Boolean)

    /** Selects the audio track at [audioId] in the engine's audio track list. */
    fun selectAudioTrack(audioId: Int)

    /** Selects the subtitle track at [subtitleId] in the engine's text track list. */
    fun selectSubtitleTrack(subtitleId: Int)

    fun disableSubtitles()

    fun setSubtitleAppearance(appearance: CaptionStyle? = null)

    /**
     * Caps the video tracks the engine may choose: [maximumBitrate] in bits per second and
     * [maxResolution] as (width, height); null lifts a cap.
     */
    fun setBitrateLimits(maximumBitrate: Int?, maxResolution: Pair<Int, Int>?, shouldClearBuffer: Boolean = false)

    fun setAdBreaks(adBreaks: List<AdBreakData>)

    fun setAdBreakData(adBreakData: List<AdBreakData>, assetType: PlaybackType)

    fun onStartAds()

    fun onStopAds()

    fun onPauseAds()

    fun onResumeAds()

    fun onAdsReset()

    suspend fun getThumbnail(time: Long): Bitmap?
}
