package com.sky.core.player.sdk.data

import androidx.annotation.FloatRange
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.common.AdaptiveBitrateFeatureFlag
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.CaptionType
import com.sky.core.player.sdk.common.DownloadMode
import com.sky.core.player.sdk.common.OverrideMode
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.thumbnails.ThumbnailConfiguration
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.TimeLimits
import captions.CaptionStyle
import ads3.AdInsertionMode
import media.VideoCapabilities.VideoColorSpace
import java.util.EnumSet
import kotlin.time.Duration.Companion.seconds

/**
 * A class which holds all the configuration options for the player session.
 *
 * @param autoPlay Defines whether the player should begin playing media as soon
 * as it is in a playable state.
 *
 * @param audioLanguagesList A list of all the appropriate languages for audio playback.
 * The player will start playback with a track with an identical language code to the
 * first supported in this list, or a track marked as default if non is found.
 *
 * @param bufferingLimitInMilliseconds The maximum period that the player should watch
 * for buffering. This is defined in milliseconds.
 *
 * @param audioChannels The max number of audio tracks that the player will try playback.
 *
 * @param maxBitrate A bitrate cap for the stream, anything over this value will not be used.
 *
 * @param minBitrate A bitrate cap for the stream, anything under this value will not be used.
 *
 * @param hlsOnly If this is true, the player will use HLS streams only ignoring everything else.
 *
 * @param useHardcodedCookie This will toggle using a hard coded cookie.
 *
 * @param captionType A CaptionType that specifies what the initial subtitle language
 * of the video will be
 *
 * @param disableFullNetworkSpeedCheck This will toggle using a quick network check to determine
 * the bitrate ranges for each network type.
 *
 * @param startWithDebugVideoViewVisible Defines whether the player should display it's debug overlay by default.
 *
 * @param metadataMap Any metadata that should be associated with this playback session
 * useful in debugging and logging.
 *
 * @param extraMap allows clients to provide arbitrary properties not specifically supported
 * by other classes. The keys used in the map should be inherently
 * namespaced to avoid clashes.
 *
 * @param bufferPolicy The configuration for the buffer.
 *
 * @param bufferMinLong Optional field to manually set the minimum buffer duration in milliseconds.
 *
 * @param bufferMaxLong Optional field to manually set the maximum buffer duration in milliseconds.
 *
 * @param maxVideoFormat Defines the maximum supported video format for playback.
 *
 * @param source The ad insertion type that is  applied to the stream.
 *
 * @param disableTunnelModeOnError This will disable tunnel mode on the player for video playback on Android platforms.
 *
 * @param videoQualityCapMax Customise the initial maximum track selection for ABR.
 * The ABR algorithm will prevent switching to tracks with quality beyond these limits. Default are no initial limits.
 * In particular, the ABR algorithm can still switch up from the recommended cap values,
 * and might allow using slightly higher quality if the current estimated bandwidth is close.
 * We should therefore set these values conservatively if we want to avoid data spending too much time in these tracks.
 *
 * @param videoQualityCapDefault Customise the default maximum track selection for ABR.
 *
 * @param maxBitrateFraction Clamp the highest bitrate played to a fraction (0.0 to 1.0) of its maximum possible
 *
 * @param timeoutMilliseconds Time (in Milliseconds) to adjust timeouts (eg. Missing Slice Timeout)
 *
 * @param volume Change the volume that the media is played, value need to be between 0.0 and 1.0 (float)
 *
 * @param downloadMode Specifies the logic for how the downloader should choose the initial track to download second.
 *
 * @param preferredLanguages A list that determines the preferred languages for audio and subtitles.
 * If audioLanguagesList or subtitleLanguages is set, it takes precedence over this list.
 *
 * @param selectUndeterminedTextLanguage If there are no text tracks which match the preferred language then a text track
 * with and undetermined language will be selected.
 *
 * @param captionStyle Allows the default caption style to be customized via the app.
 * Note: currently a null value does not mean caption styles will not be applied, it just
 * means the default style will be applied.
 *
 * @param textMerger Function to merge text tracks that have different languages
 *
 * @param overrideMode Decides how we should interpret the average and peak bitrates
 *
 * @param featureFlags enable/disable some features related to ABR algorithm
 *
 * @param enableReplayCache allows replaying of the last read buffered data when the buffer cache is turned on.
 *
 * @param maxAudioChannels Specify the preferred maximum audio channels.
 *
 * @param useVsidCreateUpdate Turn on the newer vsid create/update api
 *
 * @param concurrentVsidDecryptionCallBuffer buffer to allow for multiple vsid call
 */
public class PlayerConfiguration @JvmOverloads constructor(
    private val autoPlay: Boolean = true,
    val startWithDebugVideoViewVisible: Boolean = false,
    private val audioLanguagesList: List<String>? = null,
    val subtitleLanguages: List<String>? = null,
    var bufferingLimitInMilliseconds: Long? = null,
    val audioChannels: Int? = null,
    val captionType: CaptionType? = null,
    val maxBitrate: Int? = null,
    val minBitrate: Int? = null,
    val hlsOnly: Boolean = true,
    val useHardcodedCookie: Boolean = false,
    val captionStyle: CaptionStyle? = null,
    val displayAddonsConfiguration: DisplayAddonsConfiguration? = null,
    val liveEdgeToleranceMilliseconds: Long = 40.seconds.inWholeMilliseconds,
    val sessionRetryRateLimitInMilliseconds: Long = 10000L,
    val disableFullNetworkSpeedCheck: Boolean = false,
    val metadataMap: Map<String, String> = emptyMap(),
    val extraMap: Map<String, String> = emptyMap(),
    val bufferPolicy: BufferPolicy = BufferPolicy.DEFAULT,
    val bufferMinLong: Long? = null,
    val livePrerollEnabled: Boolean = false,
    val bufferMaxLong: Long? = null,
    val maxVideoFormat: VideoFormat = VideoFormat.UHD_FORMAT,
    val maxVideoColorSpaces: List<VideoColorSpace> = listOf(
        VideoColorSpace.HDR10,
        VideoColorSpace.DolbyVision,
        VideoColorSpace.SDR
    ),
    val source: AdInsertionMode? = null,
    val disableTunnelModeOnError: Boolean = false,
    val durationLimit: Long = 0L,
    val videoQualityCapMax: VideoQualityCap = VideoQualityCap.UnlimitedCap.UNLIMITED,
    val videoQualityCapDefault: VideoQualityCap = VideoQualityCap.DEFAULT_CAP,
    @FloatRange(from = 0.0, to = 1.0) val maxBitrateFraction: Float? = null,
    val thumbnailConfiguration: ThumbnailConfiguration? = ThumbnailConfiguration(),
    val enableRetroAdHandling: Boolean = true,
    val timeoutMilliseconds: Long? = TimeLimits.defaultTimeout,
    val useMissingSliceHandling: Boolean = false,
    val volume: Float = 1.0f,// Range: [0 to 1]
    val downloadMode: DownloadMode? = null,
    val randomSeed: Long = 42L,
    val maxBitratePercent: Int? = null,
    val maxAudioChannels: Int? = null,
    val maxVideoHeight: Int? = null,
    val useSsaiV2: Boolean = false,
    val enableAutomaticAudioCapping: Boolean = true,
    val savedStateAndRequiresDVRBlock: Boolean = false,
    val preferredLanguages: List<String> = emptyList(),
    val selectUndeterminedTextLanguage: Boolean = true,
    val textMerger: (String, String) -> String = { first, _ -> first },
    val overrideMode: OverrideMode = OverrideMode.DEFAULT,
    val featureFlags: EnumSet<AdaptiveBitrateFeatureFlag> = AdaptiveBitrateFeatureFlag.defaultSet(),
    val enableReplayCache: Boolean = false,
    val useVsidCreateUpdate: Boolean = false,
    val errorTrackingEnabled: Boolean = true,
    val concurrentVsidDecryptionCallBuffer: Long = 10000L,
    val supportMultipleConcurrency: Boolean = false,
    val streamingPipelineBufferCount: Int = 1,
) : BaseConfiguration() {

    // The empty companion object still gives Java callers a static PlayerConfiguration.Companion
    // field. It also lets extension functions declared as PlayerConfiguration.Companion.name() be
    // called as PlayerConfiguration.name() without touching this class. Removing it breaks any
    // such extension or Java reference to Companion, so keep it even while it has no members.
    companion object {
    }
}
