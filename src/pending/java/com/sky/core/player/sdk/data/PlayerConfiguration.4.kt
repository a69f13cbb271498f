/*
 * Holds one immutable set of playback settings that a ContentPlayer subclass exposes by overriding
 * its properties with the constructor values; only autoPlay stays private instead of overriding.
 * The 30 parameters up to playbackSpeed have no defaults, while the last seven do:
 * thumbnailConfiguration, timeout and downloadMode default to null, the two flags to false, and
 * bitrateFactor and downloadSize to zero. With @JvmOverloads, Java therefore sees eight
 * constructors, taking 30 up to 37 arguments, each omitting a suffix of the defaulted ones.
 */
package com.sky.core.player.sdk.data

import ads3.AdInsertionMode
import androidx.annotation.FloatRange
import app.download.PlaybackConfig
import captions.CaptionStyle
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.DownloadMode
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.thumbnails.ThumbnailConfiguration
import com.sky.core.player.sdk.trackselection.VideoQualityCap

// Player configuration values; the overloaded constructors fill the trailing
// parameters with their defaults.
class PlayerConfiguration @JvmOverloads constructor(
    private val autoPlay: Boolean,
    override val startWithDebugVideoViewVisible: Boolean,
    override val subtitleLanguages: List<String>?,
    override val audioLanguages: List<String>?,
    override val initialBitrate: Long?,
    override val maxWidth: Int?,
    override val captionType: CaptionType?,
    override val maxHeight: Int?,
    override val maxBitrate: Int?,
    override val forceAudioOnly: Boolean,
    override val forceVideoOnly: Boolean,
    override val captionStyle: CaptionStyle?,
    override val displayAddonsConfiguration: DisplayAddonsConfiguration?,
    override val startPosition: Long,
    override val endPosition: Long,
    override val isLive: Boolean,
    override val headers: Map<String, String>,
    override val parameters: Map<String, String>,
    override val bufferPolicy: BufferPolicy,
    override val liveOffset: Long?,
    override val isMuted: Boolean,
    override val minBufferDuration: Long?,
    override val videoFormat: VideoFormat,
    override val videoColorSpaces: List<PlaybackConfig.VideoColorSpace>,
    override val adInsertionMode: AdInsertionMode?,
    override val isPreload: Boolean,
    override val preloadDuration: Long,
    override val videoQualityCap: VideoQualityCap,
    override val audioQualityCap: VideoQualityCap,
    @FloatRange(from = 0.0, to = 1.0) override val playbackSpeed: Float?,
    override val thumbnailConfiguration: ThumbnailConfiguration? = null,
    override val isStartPositionFixed: Boolean = false,
    override val timeout: Long? = null,
    override val isDebug: Boolean = false,
    override val bitrateFactor: Float = 0f,
    override val downloadMode: DownloadMode? = null,
    override val downloadSize: Long = 0,
) : ContentPlayer() {
    // The companion is declared with no members, yet in Kotlin it still creates a
    // PlayerConfiguration.Companion object that extension functions can target and callers invoke
    // as PlayerConfiguration.name().
    companion object
}
