package com.sky.core.player.sdk.data

import ads3.AdInsertionMode
import androidx.annotation.FloatRange
import captions.CaptionStyle
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.AdaptiveBitrateFeatureFlag
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.DownloadMode
import com.sky.core.player.sdk.common.OverrideMode
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.thumbnails.ThumbnailConfiguration
import video.VideoSupport.VideoColorSpace
import java.util.EnumSet

/**
 * Represents the configuration of a player session.
 *
 * @property enableAutoPlay Whether automatic playback is enabled.
 * @property startWithDebugVideoViewVisible Whether the debug video view is visible at start.
 */
data class PlayerConfiguration @JvmOverloads constructor(
    private var enableAutoPlay: Boolean,
    private val startWithDebugVideoViewVisible: Boolean,
    override val preferredAudioLanguages: List<String>? = emptyList(),
    override val preferredSubtitleLanguages: List<String>? = emptyList(),
    @Deprecated("Replaced with PlaybackProperties")
    override val bookmarkPosition: Long? = null,
    @Deprecated("Replaced with MaxAudioBitRate and MaxVideoBitRate")
    override val minDesiredBitRate: Int? = null,
    @Deprecated("Replaced with PrimaryCaption and SecondaryCaption")
    override val preferredCaptionType: CaptionType? = null,
    override val maxVideoBitRate: Int? = null,
    override val maxAudioBitRate: Int? = null,
    override val allowCellular: Boolean,
    override val allowDownloads: Boolean,
    override val captionStyle: CaptionStyle?,
    override val displayAddonsConfiguration: DisplayAddonsConfiguration? = null,
    @Deprecated("Replaced with PlaybackProperties")
    override val startTimeMs: Long = -1,
    @Deprecated("Replaced with PlaybackProperties")
    override val endTimeMs: Long = -1,
    @Deprecated("Replaced with RenderingProperties")
    override val useSurfaceView: Boolean = false,
    override val headers: Map<String, String>,
    override val queryParams: Map<String, String>,
    @Deprecated("Replaced with BufferProperties")
    override val bufferingPolicy: BufferPolicy = BufferPolicy.Unknown,
    override val liveWindowMs: Long? = -1,
    override val keepScreenOn: Boolean = false,
    override val durationMs: Long? = -1,
    @Deprecated("Replaced with VideoFormats")
    override val videoFormat: VideoFormat,
    @Deprecated("Replaced with VideoFormats")
    override val videoColorSpaces: List<VideoColorSpace> = emptyList(),
    override val adInsertionMode: AdInsertionMode? = null,
    @Deprecated("Replaced with PlaybackProperties")
    override val isMuted: Boolean = false,
    @Deprecated("Replaced with PlaybackProperties")
    override val seekPositionMs: Long = -1L,
    override val videoQualityCap: VideoQualityCap = VideoQualityCap.None,
    override val audioQualityCap: VideoQualityCap = VideoQualityCap.None,
    @FloatRange(from = 0.0, to = 1.0)
    @Deprecated("Replaced with PlaybackProperties")
    override val volume: Float? = null,
    override val thumbnailConfiguration: ThumbnailConfiguration? = null,
    override val showThumbnails: Boolean = false,
    @Deprecated("Replaced with PlaybackChange")
    override val previewTimeMs: Long? = null,
    override val isPrimaryPlayer: Boolean = false,
    override val aspectRatio: Float,
    @Deprecated("Replaced with BufferProperties")
    override val downloadMode: DownloadMode? = null,
    @Deprecated("Replaced with BufferProperties")
    override val maximumBufferDurationMs: Long = -1,
    @Deprecated("Replaced with BufferProperties")
    override val maximumBufferSize: Int? = null,
    @Deprecated("Replaced with BufferProperties")
    override val minimumBufferSize: Int? = null,
    @Deprecated("Replaced with BufferProperties")
    override val targetBufferSize: Int? = null,
    @Deprecated("Replaced with DrmProperties")
    override val isDrmContent: Boolean = false,
    override val isLowLatencyLive: Boolean = false,
    override val isPreciseStartTime: Boolean = false,
    override val excludedVideoFormats: List<String> = emptyList(),
    override val preferHDR: Boolean = false,
    override val keyFormatter: (String, String) -> String = { key, _ -> key },
    override val overrideMode: OverrideMode = OverrideMode.NONE,
    override val adaptiveBitrateFlags: EnumSet<AdaptiveBitrateFeatureFlag> = EnumSet.noneOf(AdaptiveBitrateFeatureFlag::class.java),
    override val useAdaptiveBitrate: Boolean = false,
    override val useCaching: Boolean = false,
    override val enableHEVC: Boolean = false,
    override val extraTimeMs: Long = 0L,
    override val enableAVC: Boolean = false,
    override val extraCount: Int = 0,
) : PlaybackSession() {
    // This companion is empty, but naming it gives Java code a static
    // PlayerConfiguration.Companion field. It also gives Kotlin a receiver for extension functions
    // declared on PlayerConfiguration.Companion, which can then be called as if they were static
    // members of the class.
    companion object Companion
}
