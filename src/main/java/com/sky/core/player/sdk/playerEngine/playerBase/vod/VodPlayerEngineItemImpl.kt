/*
 * Handles video-on-demand playback on top of the shared player engine item. It converts raw player
 * positions, which include stitched ad time, into main-content time. It also reports a seekable
 * range and builds the progress callbacks used after seeks. getPosition takes the controller
 * position (or position2 when there is none), resolves the head of pendingEvents against the
 * playback ad breaks, puts the resolved event back, and then applies the one-millisecond ad-start
 * adjustment. Ad break data goes to adBreakManager when CSAI is enabled and to adBreakQueue when
 * it is not.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.vod

import ads.stitch.StitchedUtils
import ads3.AdBreakData
import androidx.annotation.AnyThread
import app.download.PlayoutResponse
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.ads.InsertionMode
import com.comcast.helio.ads.SignalFetcher
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.comcast.helio.source.dash.patch.PassThroughManifestPatcher
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.launch
import org.kodein.di.DI
import strings.StringDecoder
import timing.TimeWindow
import kotlin.math.max
import kotlin.properties.Delegates

internal class VodPlayerEngineItemImpl(
    videoPlayerView: VideoPlayerView,
    capabilities: HardwareCapabilities,
    configuration: PlayerConfiguration,
    playbackType: PlaybackType,
    internalPlaybackEventListener: PlaybackMetricsListener?,
    kodein: DI
) : PlayerEngineItemImpl(videoPlayerView, capabilities, configuration, playbackType, internalPlaybackEventListener, kodein) {

    /**
     * Runs on every assignment to position2. Nothing happens while rebuffering or when either
     * value is null. Otherwise live is set to true only if the value grew and the state is
     * PLAYING. For example, 1000 to 1500 while PLAYING sets true, but 1500 to 1500 sets false.
     */
    private val playheadTimeDelegate = Delegates.observable<Long?>(0) { _, oldVal, newVal ->
        if (!isRebuffering) {
            if (oldVal == null || newVal == null) {
                // Do nothing
            } else {
                val increasing = newVal > oldVal
                val isPlaying = playerState == PlaybackState.PLAYING
                setLive(increasing && isPlaying)
            }
        }
    }

    override var position2 by playheadTimeDelegate

    /**
     * Window length is the content duration with ad time removed by StitchedUtils, based on the
     * controller duration, or 0 when there is no controller.
     */
    private fun buildSeekableRangeFromAds(adBreaks: List<AdBreakData>) = TimeWindow(
        StitchedUtils.getContentDuration(adBreaks, helioController?.duration ?: 0)
    )

    override fun getAdjustedPlayhead(currentPlaybackTimeMs: Long): Long {
        var p = currentPlaybackTimeMs

        // While the state is null, loading or rebuffering, a playhead one millisecond before an ad
        // break start is moved onto that start. For example, p = 29999 with a break at 30000
        // returns 30000.
        if (playerState == null || playerState == PlaybackState.LOADING || playerState == PlaybackState.REBUFFERING) {
            val adAdjustedPlayhead: AdBreakData? = adBreakManager.adBreaks.firstOrNull { it.startTime == p + 1 }

            if (adAdjustedPlayhead != null) {
                p += 1
            }
        }
        return  p
    }

    override fun onPlayheadUpdate(playheadPosMs: Long) = Unit

    override fun calcSeekableTimeRangeAndReportIfNew() {
        // Runs in playerScope, so the range is reported after this method returns.
        playerScope.launch {
            val duration = TimeWindow(helioController?.duration ?: 0L)
            val prerollDuration = buildSeekableRangeFromAds(adBreaksForPlayback)
            // With CSAI the ad-stripped window is used; otherwise the full duration is used.
            val seekableRange = if (isCsaiEnabled) prerollDuration else duration
            if (seekableRange == timeline) {
                return@launch // seekable range unchanged
            }

            setSeekableRange(seekableRange)
            // Listeners always get both the full and the ad-stripped windows, whichever one was
            // stored.
            forEachItem {
                it.onSeekableRangeChanged(duration, prerollDuration)
            }
        }
    }

    override fun reportSeekableRange(playheadPosMs: Long, mainContentPlaybackTimeMS: Long) {
        val playheadTimelineResolved = lastPlayhead
        // No cues are processed until lastPlayhead is known; the range runs from it to the
        // main-content time.
        if (playheadTimelineResolved != null) {
            cvCueProcessor.process(playheadTimelineResolved..mainContentPlaybackTimeMS)
        }
    }

    override fun getStallDetected(): Boolean {
        return  stallChecker.canCheckStall(playerState, mediaPresentation?.playbackType, false)
    }

    /**
     * Supplies the manager's ad break ids as signals to be inserted into the stream.
     */
    inner class AdBreakSource : SignalFetcher {
        override suspend fun fetchSignals(): List<AdBreak> = adBreakManager.adBreakIds
        override val insertionMode: InsertionMode
            get() = InsertionMode.INSERT
    }

    override fun findAdBreak(adBreakId: String): AdBreakData? {
        return adBreakManager.findAdBreak(adBreakId)
    }

    override fun createAdsSource(): SignalFetcher {
        return AdBreakSource()
    }

    override fun createPlayheadSeekAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): ((PlayerEventListener) -> Unit)? = { listener: PlayerEventListener ->
        listener.onPlaybackProgress(playheadPosMs, mainContentPlaybackTimeMS)
    }.takeIf { adBreakSource is NoAdBreaks }

    override fun createDashPatch(response: PlayoutResponse): ManifestPatcher {
        // The DASH manifest is passed on unpatched for VOD.
        return PassThroughManifestPatcher()
    }

    override fun createSeekAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): (PlayerEventListener) -> Unit {

        var position = playheadPosMs

        // With ad breaks, the position comes from main-content time, clamped to at least 0 and
        // then adjusted; for example, -200 becomes 0. The same value is used for both callback
        // arguments.
        if (adBreakSource !is NoAdBreaks) {
            position = getAdjustedPlayhead(max(0L, mainContentPlaybackTimeMS))
        }

        // Without ad breaks, the raw playhead and main-content time pass through unchanged.
        val playbackTime = if (adBreakSource !is NoAdBreaks) position else mainContentPlaybackTimeMS

        return {
            it.onPlaybackProgress(position, playbackTime)
        }
    }

    @AnyThread
    override fun getPosition(): Long {
        val hc = helioController?.position
        val p = hc ?: this@VodPlayerEngineItemImpl.position2 ?: 0
        // The head event is replaced by its resolved form, so the queue keeps its size and the
        // next call starts from this result.
        val eventToResolve = pendingEvents.remove()
        val resolved = StitchedUtils.resolveTimeline(
            eventToResolve, adBreaksForPlayback, p
        )
        pendingEvents.offer(resolved)
        return getAdjustedPlayhead(resolved.getMainContentPlaybackTimeMs())
    }

    override fun setAdBreaks(adBreaks: List<AdBreakData>) {
        // Always queues the breaks, whatever the CSAI setting, unlike setAdBreakData.
        adBreakQueue.setAdBreaks(adBreaks)
    }

    override fun getAdBreaks(): List<AdBreakData> = adBreaksForPlayback

    override suspend fun awaitTicker() {
        // Returns at once once stopped, so callers are not left waiting for a tick.
        if (!stopped) {
            waitForTick()
        }
    }

    override fun setAdBreakData(adBreakData: List<AdBreakData>, assetType: PlaybackType) {

        if (isCsaiEnabled) {
            CvLogger.debug(StringDecoder.decode(26094)) {
                StringDecoder.decode(17199) + isCsaiEnabled + StringDecoder.decode(17200)
            }
            // Under CSAI the manager's list is replaced outright rather than queued.
            adBreakManager.adBreaks = adBreakData
        } else {
            CvLogger.debug(StringDecoder.decode(26095)) {
                StringDecoder.decode(17159)
            }
            adBreakQueue.setAdBreaks(adBreakData)
        }

        CvLogger.debug(StringDecoder.decode(26096)) {
            StringDecoder.decode(17136)
        }
    }

    private companion object
}
