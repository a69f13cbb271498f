package com.sky.core.player.sdk.data

import androidx.annotation.FloatRange
import app.download.PlaybackConfig
import strings.StringDecoder
import ads3.AdInsertionMode
import captions.CaptionStyle
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.AdaptiveBitrateFeatureFlag
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.DownloadMode
import com.sky.core.player.sdk.common.OverrideMode
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.thumbnails.ThumbnailConfiguration
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import java.util.EnumSet
import kotlin.jvm.JvmOverloads

/**
 * Configuration object that holds
 * various settings of the player.
 *
 * @param autoPlay Sets whether playback should begin automatically or not.
 *
 * @param startMuted Sets the initial mute state.
 *
 * @param preferredAudioLang A list of preferred audio languages, in order of priority.
 *
 * @param preferredSubtitleLang A list of preferred subtitle languages, in order of priority.
 *
 * @param startPositionInMilliseconds The initial stream position at which to start playback.
 *
 * @param startingBitRate The initial video bitrate at which to start playback.
 *
 * @param preferredSubtitleFormatType Sets the preferred subtitle type that should be used when
 * several subtitle types are available.
 *
 * @param minimumBufferDurationToBeginPlayback The minimum buffered duration required for playback to
 * begin or resume after a buffering event.
 *
 * @param minimumBufferDuringStreamPlayback The minimum buffered duration required to continue
 * playing smoothly.
 *
 * @param enableAdsOnPause Sets whether advertising can be displayed while content on the player
 * is paused.
 *
 * @param requestPlayerAnimation Sets whether a player animation is requested.
 *
 * @param subtitleAppearance Custom subtitle appearance.
 *
 * @param displayAddonsConfigurationOverride Initial config for display add-ons.
 *
 * @param liveEdgeToleranceMilliseconds Tolerance around the live edge, in milliseconds.
 *
 * @param stallThresholdInMilliseconds The time that playback has to be stuck (playhead not moving)
 * before it is treated as a stall.
 *
 * @param startWithDebugVideoViewVisible A flag indicating to the player whether its debugging info
 * view is visible.
 *
 * @param originalManifestUrlQueryParams Query parameters to be passed when requesting the original
 * (not modified with SSAI info) manifest.
 *
 * @param ssaiModifiedManifestUrlQueryParams Query parameters to be passed when requesting the
 * modified (SSAI) manifest.
 *
 * @param dvrWindowMode Specify the type of limit to be set on the live event DVR window size.
 *
 * @param bufferingLimitInMilliseconds Optional. Buffering limit, in milliseconds.
 *
 * @param usesManifestManipulator Optional. Use the player's manifest manipulator.
 *
 * @param sessionRetryRateLimitInMilliseconds Optional. Limit on how soon the player may retry with
 * a new session after an error.
 *
 * @param maxVideoFormat Optional. The maximum video format to be played.
 *
 * @param supportedColorSpaces Optional. What color space formats are supported.
 *
 * @param advertisingStrategyOverride Optional. Override for the advertising strategy.
 * This is experimental and use of it not advised
 *
 * @param livePrerollEnabled Optional. Allows ad pods to be loaded for live.
 *
 * @param disableAdStallResiliency Optional. Allows disabling the ad stall resiliency.
 *
 * @param livePrerollBufferingEventDelayMs Optional. Applied with `livePrerollEnabled`.
 * Allows delaying buffering event to play a preroll ad before playback resume.
 *
 * @param maxVideoQuality Optional. Allow setting maximum theoretically available video quality.
 *
 * @param minVideoQualityCap Optional. Allow setting minimum theoretically available video quality.
 *
 * @param adaptiveTrackSelectionBandwidthFraction Optional. The fraction (0 to 1) of the available
 * bandwidth that trackSelection can use.
 *
 * @param enableEndOfEventMarkerNotifications Optional. A `true` value enables end of event marker
 * notifications.
 *
 * @param requestTimeOutInMilliSeconds Optional. The request timeout in milliseconds.
 *
 * @param deriveAdInfoFromManifest Optional. Tells the player whether ad info is derived from the
 * manifest.
 */
public class PlayerConfiguration @JvmOverloads constructor(
    private var autoPlay: Boolean = false,
    private var startMuted: Boolean = false,
    private val preferredAudioLang: List<String>? = null,
    private val preferredSubtitleLang: List<String>? = null,
    private val startPositionInMilliseconds: Long? = null,
    private var startingBitRate: Int? = null,
    private var preferredSubtitleFormatType: CaptionType? = null,
    private val minimumBufferDurationToBeginPlayback: Int? = null,
    private val minimumBufferDuringStreamPlayback: Int? = null,
    private val enableAdsOnPause: Boolean = false,
    private val requestPlayerAnimation: Boolean = false,
    private val subtitleAppearance: CaptionStyle? = null,
    private val displayAddonsConfigurationOverride: DisplayAddonsConfiguration? = null,
    private val liveEdgeToleranceMilliseconds: Long = 0,
    private val stallThresholdInMilliseconds: Long = 0,
    private val startWithDebugVideoViewVisible: Boolean = false,
    private val originalManifestUrlQueryParams: Map<String, String> = emptyMap(),
    private val ssaiModifiedManifestUrlQueryParams: Map<String, String> = emptyMap(),
    private val dvrWindowMode: BufferPolicy = BufferPolicy.Dynamic(),
    private var bufferingLimitInMilliseconds: Long? = null,
    private var usesManifestManipulator: Boolean = false,
    private val sessionRetryRateLimitInMilliseconds: Long? = null,
    private val maxVideoFormat: VideoFormat = VideoFormat.DEVICE_MAX,
    private val supportedColorSpaces: List<PlaybackConfig.VideoColorSpace> = listOf(PlaybackConfig.VideoColorSpace.SDR),
    private var advertisingStrategyOverride: AdInsertionMode? = null,
    private val livePrerollEnabled: Boolean = false,
    private val livePrerollBufferingEventDelayMs: Long = 0,
    private val maxVideoQuality: VideoQualityCap = VideoQualityCap.ABOVE_4K,
    private val minVideoQualityCap: VideoQualityCap = VideoQualityCap.UHD,
    @param:FloatRange(from = 0.0, to = 1.0) private val adaptiveTrackSelectionBandwidthFraction: Float? = null,
    private val thumbnailConfiguration: ThumbnailConfiguration? = null,
    private val enableEndOfEventMarkerNotifications: Boolean = false,
    private val mobileNetworkThrottleBitrate: Long? = null,
    private val disableAdStallResiliency: Boolean = false,
    private val bufferMultiplier: Float = 0f,
    private val bufferingStrategy: DownloadMode? = null,
    private val tickIntervalFrequency: Long = 0,
    private val minDurationForQualityIncreaseMs: Int? = null,
    private val maxDurationForQualityDecreaseMs: Int? = null,
    private val minDurationToRetainAfterDiscardMs: Int? = null,
    private val disableFullNetworkSpeedCheck: Boolean = false,
    private val hideEventStreams: Boolean = false,
    private val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean = false,
    private val filterUnsupportedLanguagesTextTracks: List<String> = emptyList(),
    private val enableAudioTrackFiltering: Boolean = false,
    private val manifestUrlTransformer: (String, String) -> String = { url, _ -> url },
    private val adaptiveBitrateStrategy: OverrideMode = OverrideMode.DEFAULT,
    private val adaptiveBitrateStrategyFeatureFlags: EnumSet<AdaptiveBitrateFeatureFlag> = EnumSet.noneOf(AdaptiveBitrateFeatureFlag::class.java),
    private val forceSelectH264: Boolean = false,
    private val enableCdnBitrateCap: Boolean = false,
    private val enableAutomaticAudioCapping: Boolean = false,
    private val requestTimeOutInMilliSeconds: Long = 0L,
    private val deriveAdInfoFromManifest: Boolean = false,
    private var parallelAudioTracks: Int = 0,
) : BaseConfiguration() {

    // Runs on every construction, after all constructor properties are assigned, so
    // minVideoQualityCap already holds either the caller's value or the UHD default. The overloads
    // that @JvmOverloads generates for Java callers delegate to the full constructor, so they pass
    // through this block too. Only minVideoQualityCap goes through this check here;
    // maxVideoQuality and the other values are stored as given.
    init {
        // Checks the minimum video quality cap passed in
        VideoQualityCap.validate(minVideoQualityCap, StringDecoder.decode(37510))
    }

    // The companion's static instance is created when the PlayerConfiguration class is
    // initialized, which happens once per class loader.
    companion object {
        /**
         * The JVM finishes class initialization before any constructor body runs. This
         * registration therefore always comes before the StringDecoder.decode call in the instance
         * init block above, even for the first instance created.
         */
        init {
            // The class object and the number are passed exactly as they stand. Registration
            // happens once per class load, not once per configuration instance.
            StringDecoder.register(PlayerConfiguration::class.java, 716)
        }
    }

}
