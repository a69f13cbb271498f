/*
 * Defines the ad-aware player contract, which covers loading and setting ad breaks, applying a
 * PlayerConfiguration, and reading the playback range and subtitle tracks. Several members have
 * bodies, so an implementer need not supply them: the default view and thumbnail are null, the
 * offset is zero, and the enabled and disabled flags are fixed true and false.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import android.graphics.Bitmap
import android.view.View
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration

internal interface AdPlaybackListener : Player {
    val playbackRange: Pair<Long, Boolean>?

    val tracks: List<SubtitleTrackInfo>

    var options: PlayerConfiguration

    fun loadAdBreaks(adBreakData: List<AdBreakData>, assetType: PlaybackType, reset: Boolean = false)

    override fun setAdBreaks(adBreaks: List<AdBreakData>)

    fun onAdBreaksLoaded(adBreaks: List<AdBreakData>) {}

    fun onAttach() {}

    /**
     * Delegates to the inherited seekTo and passes reset through unchanged.
     */
    fun notifySeek(position: Long, reset: Boolean) {
        seekTo(position, reset)
    }

    fun applyOptions(options: PlayerConfiguration)

    val defaultView: View?
        get() = null

    val defaultOffset: Long
        get() = 0L

    val isDefaultEnabled: Boolean
        get() = true

    val isDefaultDisabled: Boolean
        get() = false

    suspend fun getDefaultThumbnail(position: Long): Bitmap? = null
}
