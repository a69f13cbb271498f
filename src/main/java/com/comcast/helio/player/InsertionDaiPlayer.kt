/*
 * Presents a SimplePlayer as PlaybackControls and SubtitleControls while folding inserted ad time
 * from HelioAdsLoader into seeks and reported positions. Most calls pass straight through to
 * SimplePlayer. Seeks are first mapped through the ads loader, then run later on the main
 * dispatcher. Two live-only getters keep their last computed value in private fields and return it
 * when the stream is not live.
 */
package com.comcast.helio.player

import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.ads.insert.HelioAdsLoader
import com.comcast.helio.api.PlayerViewProvider
import com.comcast.helio.player.model.SeekableTimeRange
import com.comcast.helio.player.wrappers.SubtitleViewWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import player2.PlaybackControls
import player2.SubtitleControls

internal class InsertionDaiPlayer(
    videoViewProvider: PlayerViewProvider,
    private val simplePlayer: SimplePlayer,
    private val helioAdsLoader: HelioAdsLoader
) : PlaybackControls, SubtitleControls {
    /**
     * Last value computed by seekPositionMs during a live stream; starts at 0 and is returned
     * unchanged while not live.
     */
    private var cachedPosition: Long = 0
    /**
     * Last value computed by bufferedPositionMs during a live stream; starts at 0 and is returned
     * unchanged while not live.
     */
    private var cachedDuration: Long = 0

    init {
        // The video surface is attached once, at construction, from the provider's overlay view.
        simplePlayer.setVideoSurface(videoViewProvider.getOverlayView())
    }

    override fun addView(view: SubtitleViewWrapper?) = simplePlayer.addView(view)

    override fun getCaptionView(): SubtitleViewWrapper? = simplePlayer.getCaptionView()

    override fun prepare() = simplePlayer.setMuted(true)
    override fun pause() = simplePlayer.setMuted(false)
    override fun play() = simplePlayer.play()
    override fun resume() = simplePlayer.resume()
    override fun release() {
        // The player is stopped before it is released, and the ads loader is released last.
        simplePlayer.stop()
        simplePlayer.release()
        helioAdsLoader.release()
    }

    override fun stop() = simplePlayer.stop()

    override fun seekTo(timeMs: Long, forceSeek: Boolean?) {
        // Adjust the requested time for inserted ads before seeking.
        val adjustedTimeMs = helioAdsLoader.seekWithAdBreaks(timeMs)
        // The ad adjustment runs on the caller's thread, but the seek itself is posted and then
        // launched on Main, so it has not happened yet when seekTo returns.
        simplePlayer.postRunnable {
            CoroutineScope(Dispatchers.Main).launch { simplePlayer.seekTo(adjustedTimeMs, forceSeek) }
        }
    }

    override fun resetPlayer(reset: Boolean) = simplePlayer.resetPlayer(reset)

    override fun setMuted(muted: Boolean) = simplePlayer.setMuted(muted)

    override val playbackState: Int
        get() = simplePlayer.playbackState
    override val isPlaying: Boolean
        get() = simplePlayer.isPlaying
    override val currentPosition: Long
        get() {
            // Adds the loader's total ad duration to the player's position, so 30000 ms of content
            // plus 15000 ms of ads reports 45000.
            return simplePlayer.currentPosition + helioAdsLoader.adsTotalDurationMs
        }
    override val bufferedPositionMs: Long
        get() {
            // Only live streams refresh the cache; otherwise the last live value, or 0 if there
            // never was one, is returned.
            if (simplePlayer.isLiveStream) {
                cachedDuration = simplePlayer.bufferedPositionMs + helioAdsLoader.unbufferedPositionMs
            }
            return cachedDuration
        }

    override val bufferedPercentage: Int
        get() = simplePlayer.bufferedPercentage
    override val durationMs: Long
        get() = simplePlayer.durationMs
    override val mediaModel: SeekableTimeRange
        get() = simplePlayer.mediaModel
    override val streamStartTimeMs: Long?
        get() = simplePlayer.streamStartTimeMs
    override val seekPositionMs: Long
        get() {
            // Same rule as bufferedPositionMs: it recomputes only when live and otherwise returns
            // cachedPosition.
            if (simplePlayer.isLiveStream) {
                cachedPosition = simplePlayer.seekPositionMs + helioAdsLoader.bufferedPositionMs
            }
            return cachedPosition
        }
    override val volume: Float
        get() = simplePlayer.volume

    override fun setVolume(volume: Float) = simplePlayer.setVolume(volume)

    override fun setBottomOffset(offsetInPixels: Int) = simplePlayer.setBottomOffset(offsetInPixels)

    override fun setSubtitleStyle(styleCompat: CaptionStyleCompat, textSize: Float?, textSizeUnit: Int) =
        simplePlayer.setSubtitleStyle(styleCompat, textSize, textSizeUnit)

    override fun setApplyEmbeddedStyle(applyEmbeddedSubtitleStyle: Boolean) =
        simplePlayer.setApplyEmbeddedStyle(applyEmbeddedSubtitleStyle)

    override fun removeView(view: SubtitleViewWrapper?) = simplePlayer.removeView(view)
}
