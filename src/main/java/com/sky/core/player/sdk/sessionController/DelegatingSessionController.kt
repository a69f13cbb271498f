/*
 * Forwards every SessionController2 call to a replaceable inner controller, so callers can keep
 * one reference while the real controller is swapped or dropped. Each call goes through
 * getDelegateOrLog, so when no inner controller is set it logs an error and then does nothing or
 * returns a neutral value: an empty list, null, false, zero or (0, 0). setWrapped points the
 * instance at a new controller or clears it. shutdown forwards the call and then clears the
 * reference, so any later call takes the logging path.
 */
package com.sky.core.player.sdk.sessionController

import ads3.AdBreakData
import ads2.AdEventListener
import android.graphics.Bitmap
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCue
import com.sky.core.player.sdk.cvcue.CvCueListener
import com.sky.core.player.sdk.log.TimedGroup
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.ui.PlayerWindowMode
import java.util.Date

internal class DelegatingSessionController(
    sessionController: SessionController2,
) : SessionController2 {

    /**
     * Null before a controller is set through setWrapped, after setWrapped(null), or after
     * shutdown; it is never null right after construction.
     */
    private var wrapped: SessionController2? = sessionController

    /**
     * The IllegalStateException is built only to carry a stack trace into the error log and is
     * never thrown, so callers never see an exception here. Every call made while no controller is
     * set writes one log entry.
     */
    private fun getDelegateOrLog(): SessionController2? =
        wrapped ?: run {
            val error = IllegalStateException(cl.i_2.a(39809))
            CvLogger.error(cl.i_2.a(39810), error)
            null
        }

    override fun getLogEntries(): List<TimedGroup> = getDelegateOrLog()?.getLogEntries() ?: emptyList()
    override fun getAssetId(): String? = getDelegateOrLog()?.getAssetId()


    override fun addListener(listener: AdEventListener) {
        getDelegateOrLog()?.addListener(listener)
    }

    override fun setCueListener(cvCueListener: CvCueListener) {
        getDelegateOrLog()?.setCueListener(cvCueListener)
    }

    override fun setReferenceDate(date: Date) {
        getDelegateOrLog()?.setReferenceDate(date)
    }

    override fun removeListener(listener: AdEventListener) {
        getDelegateOrLog()?.removeListener(listener)
    }

    override fun setTrackCapabilities(cap: VideoQualityCap) {
        getDelegateOrLog()?.setTrackCapabilities(cap)
    }

    override fun setUiMode(uiMode: PlayerWindowMode) {
        getDelegateOrLog()?.setUiMode(uiMode)
    }

    /**
     * With no controller the session is reported as not playing rather than failing.
     */
    override fun isPlaying(): Boolean = getDelegateOrLog()?.isPlaying() ?: false

    /**
     * When no controller is set, onEnforcedAds is never invoked, so callers must not wait on it.
     */
    override fun seekTo(
        positionInMilliseconds: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?,
    ) {
        getDelegateOrLog()?.seekTo(positionInMilliseconds,exact,onEnforcedAds)
    }

    /**
     * The elvis branch runs only when no controller is set, because the forwarded call returns
     * non-null Unit otherwise. The callback therefore still gets exactly one null answer from this
     * layer instead of never being called.
     */
    override fun captureFrame(position: Long, completionBlock: (Bitmap?) -> Unit) {
        getDelegateOrLog()?.captureFrame(position, completionBlock)
            ?: completionBlock(null)
    }

    override fun pause() {
        getDelegateOrLog()?.pause()
    }

    override fun stop2() {
        getDelegateOrLog()?.stop2()
    }

    override fun setVolume(volume: Float) {
        getDelegateOrLog()?.setVolume(volume)
    }

    override fun prepare() {
        getDelegateOrLog()?.prepare()
    }

    override fun getVolume(): Float = getDelegateOrLog()?.getVolume() ?: 0f


    override fun play() {
        getDelegateOrLog()?.play()
    }

    override fun fastForward(
        amountInMilliseconds: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?,
    ) {
        getDelegateOrLog()?.fastForward(amountInMilliseconds,exact,onEnforcedAds)
    }

    override fun setMuted(on: Boolean) {
        getDelegateOrLog()?.setMuted(on)
    }

    override fun selectAudioTrack(audioId: Int) {
        getDelegateOrLog()?.selectAudioTrack(audioId)
    }

    fun getWrapped(): SessionController2? = wrapped

    /**
     * Swapping the target here keeps every holder of this wrapper working without handing them a
     * new reference.
     */
    fun setWrapped(c: SessionController2?) {
        wrapped = c
    }

    /**
     * (0, 0) stands for an unknown resolution when no controller is set.
     */
    override fun getResolution(): Pair<Int, Int> = getDelegateOrLog()?.getResolution() ?: (0 to 0)

    override fun skipAd() {
        getDelegateOrLog()?.skipAd()
    }

    override fun rewind(
        amountInMilliseconds: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?,
    ) {
        getDelegateOrLog()?.rewind(amountInMilliseconds,exact,onEnforcedAds)
    }

    override fun reset() {
        getDelegateOrLog()?.reset()
    }

    override fun addCue(cvCue: CvCue): Boolean = getDelegateOrLog()?.addCue(cvCue) ?: false

    override fun close2() {
        getDelegateOrLog()?.close2()
    }

     override fun restart() {
        getDelegateOrLog()?.restart()
    }

    override fun enterBackground() {
        getDelegateOrLog()?.enterBackground()
    }

    override fun setVerticalOffset(verticalPositionOffsetInPixels: Int) {
        getDelegateOrLog()?.setVerticalOffset(verticalPositionOffsetInPixels)
    }

    override fun resume() {
        getDelegateOrLog()?.resume()
    }

    /**
     * The order matters: clearing first would skip the inner shutdown and log an error instead. A
     * second shutdown finds null, logs once and leaves the reference null.
     */
    override fun shutdown() {
        getDelegateOrLog()?.shutdown()
        wrapped = null
    }

    override fun stop() {
        getDelegateOrLog()?.stop()
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        getDelegateOrLog()?.updateAssetMetadata(assetMetadata)
    }

    override fun removeCue(cvCueId: String): Boolean = getDelegateOrLog()?.removeCue(cvCueId) ?: false

    /**
     * 0L is returned as the duration when no controller is set.
     */
    override fun getDuration(): Long = getDelegateOrLog()?.getDuration() ?: 0L

    override fun selectSubtitle(subtitleId: Int) {
        getDelegateOrLog()?.selectSubtitle(subtitleId)
    }

    override fun disableSubtitles() {
        getDelegateOrLog()?.disableSubtitles()
    }
}
