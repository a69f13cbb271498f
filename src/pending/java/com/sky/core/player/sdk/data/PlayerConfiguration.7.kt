/*
 * Holds one player session's settings in a single data class extending BasePlayerConfiguration:
 * start behaviour, language and caption preferences, buffering thresholds, quality caps, ad
 * insertion and manifest handling. Members marked override implement BasePlayerConfiguration;
 * those declared var can be changed after construction, and copy() yields an altered snapshot. Its
 * one method maps a subset into AdsConfiguration. Ads count as enabled whenever
 * advertisingStrategyOverride is not AdInsertionMode.None, so a null override also enables them.
 * The DVR window is infinite only for BufferPolicy.INFINITE, and the starting bitrate cap comes
 * from maxVideoQuality.
 */
package com.sky.core.player.sdk.data

import ads.tracking.AdsConfiguration
import ads3.AdInsertionMode
import androidx.annotation.FloatRange
import capabilities.VideoCapabilities.V2VideoColorSpace
import captions.CaptionStyle
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.AdaptiveBitrateFeatureFlag
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.BufferingStrategy
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.OverrideMode
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.thumbnails.ThumbnailConfiguration
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.trackselection.toMaxBitrate
import java.util.EnumSet

/**
 * As a data class, equals and hashCode cover every constructor property, including the var ones,
 * so changing autoPlay or parallelAudioTracks after the object is stored in a hash-based set or
 * map changes its hash. The maps, lists and EnumSet compare by content, but manifestUrlTransformer
 * is a lambda compared by reference, so two otherwise identical configurations built with separate
 * lambdas are unequal. The FloatRange bound of 0.0 to 1.0 on
 * adaptiveTrackSelectionBandwidthFraction is a lint-time annotation, not a runtime check.
 */
internal data class PlayerConfiguration(
    override var autoPlay: Boolean,
    override var startMuted: Boolean,
    val preferredAudioLang: List<String>?,
    val preferredSubtitleLang: List<String>?,
    val startPositionInMilliseconds: Long?,
    override var startingBitRate: Int?,
    var preferredSubtitleFormatType: CaptionType?,
    val minimumBufferDurationToBeginPlayback: Int?,
    val minimumBufferDuringStreamPlayback: Int?,
    val enableAdsOnPause: Boolean,
    val requestPlayerAnimation: Boolean,
    override val subtitleAppearance: CaptionStyle?,
    override val displayAddonsConfigurationOverride: DisplayAddonsConfiguration?,
    val liveEdgeToleranceMilliseconds: Long,
    val stallThresholdInMilliseconds: Long,
    val startWithDebugVideoViewVisible: Boolean,
    val originalManifestUrlQueryParams: Map<String, String>,
    val ssaiModifiedManifestUrlQueryParams: Map<String, String>,
    override val dvrWindowMode: BufferPolicy,
    override var bufferingLimitInMilliseconds: Long?,
    override var usesManifestManipulator: Boolean,
    val sessionRetryRateLimitInMilliseconds: Long?,
    val maxVideoFormat: VideoFormat,
    override val supportedColorSpaces: List<V2VideoColorSpace>,
    override var advertisingStrategyOverride: AdInsertionMode?,
    val livePrerollEnabled: Boolean,
    val livePrerollBufferingEventDelayMs: Long,
    val maxVideoQuality: VideoQualityCap,
    val minVideoQualityCap: VideoQualityCap,
    @FloatRange(from = 0.0, to = 1.0)
    val adaptiveTrackSelectionBandwidthFraction: Float?,
    val thumbnailConfiguration: ThumbnailConfiguration?,
    val enableEndOfEventMarkerNotifications: Boolean,
    val mobileNetworkThrottleBitrate: Long?,
    val disableAdStallResiliency: Boolean,
    val bufferMultiplier: Float,
    val bufferingStrategy: BufferingStrategy?,
    val tickIntervalFrequency: Long,
    val minDurationForQualityIncreaseMs: Int?,
    val maxDurationForQualityDecreaseMs: Int?,
    val minDurationToRetainAfterDiscardMs: Int?,
    val disableFullNetworkSpeedCheck: Boolean,
    val hideEventStreams: Boolean,
    val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean,
    val filterUnsupportedLanguagesTextTracks: List<String>,
    val enableAudioTrackFiltering: Boolean,
    val manifestUrlTransformer: (String, String) -> String,
    val adaptiveBitrateStrategy: OverrideMode,
    val adaptiveBitrateStrategyFeatureFlags: EnumSet<AdaptiveBitrateFeatureFlag>,
    val forceSelectH264: Boolean,
    val enableCdnBitrateCap: Boolean,
    val enableAutomaticAudioCapping: Boolean,
    val requestTimeOutInMilliSeconds: Long,
    val deriveAdInfoFromManifest: Boolean,
    var parallelAudioTracks: Int,
) : BasePlayerConfiguration() {

    companion object {
        /**
         * A compile-time constant shared by all instances and read as
         * PlayerConfiguration.DEFAULT_FLAGS; the internal class keeps it within this module.
         */
        const val DEFAULT_FLAGS = 0
    }

    // Builds the ads settings derived from this configuration.
    override fun getErrorInfo(): AdsConfiguration =
        AdsConfiguration(
            advertisingStrategyOverride != AdInsertionMode.None,
            startPositionInMilliseconds,
            enableAdsOnPause,
            startMuted,
            false,
            deriveAdInfoFromManifest,
            livePrerollEnabled,
            isInfiniteDvrWindow = dvrWindowMode === BufferPolicy.INFINITE,
            startingBitrateCap = maxVideoQuality.toMaxBitrate(),
            preferredAudioTrack = preferredAudioLang?.I2(),
            preferredSubtitleLang = preferredSubtitleLang?.I2(),
            usesManifestManipulator = usesManifestManipulator,
        )
}
