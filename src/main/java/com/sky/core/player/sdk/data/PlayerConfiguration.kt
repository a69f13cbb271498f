/*
 * Holds the playback options for one session as a data class whose constructor properties all have
 * defaults, two of them derived from liveEdgeToleranceInMilliseconds. The PlaybackSession2
 * accessors read those properties directly, and the setters write the var ones in place. A value
 * set through setSource, setStartPosition, setPlaying or setMuted is therefore what later getters,
 * getErrorInfo and equality see. equals, hashCode and toString are written out by hand over every
 * constructor property in declaration order and must be kept in step with it. getErrorInfo turns
 * the ad-related properties into an AdsConfiguration, and the companion registers the class with
 * StringDecoder.
 */
package com.sky.core.player.sdk.data

import app.download.PlaybackConfig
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
import kotlin.time.Duration.Companion.milliseconds
import ads.tracking.AdsConfiguration
import com.sky.core.player.sdk.trackselection.toMaxBitrate
import strings.StringDecoder
import timeline.Timeline
import kotlin.time.Duration.Companion.seconds

public data class PlayerConfiguration @JvmOverloads internal constructor(
    override var autoPlay: Boolean = true,
    override var startMuted: Boolean = false,
    public val preferredAudioLanguages: List<String>? = null,
    override val audioLanguages: List<String>? = null,
    public var playbackPosition: Long? = null,
    public var startingBitRate: Int? = null,
    internal var preferredSubtitleFormatType: CaptionType? = null,
    public val minimumBufferDurationToBeginPlayback: Int? = null,
    public val minimumBufferDuringStreamPlayback: Int? = null,
    public val enableAdsOnPause: Boolean = false,
    public val requestPlayerAnimation: Boolean = false,
    internal val captionSettings: CaptionStyle? = null,
    public val displayAddonsConfigurationOverride: DisplayAddonsConfiguration? = null,
    public val liveEdgeToleranceInMilliseconds: Long = 5.seconds.inWholeMilliseconds,
    public val stallThresholdInMilliseconds: Long =
        (liveEdgeToleranceInMilliseconds.milliseconds * 2).inWholeMilliseconds,
    public val startWithDebugVideoViewVisible: Boolean = false,
    public val originalManifestUrlQueryParams: Map<String, String> = mapOf(),
    public val ssaiModifiedManifestUrlQueryParams: Map<String, String> = mapOf(),
    public val dvrWindowMode: BufferPolicy = BufferPolicy.DEFAULT,
    public var bufferingLimitInMilliseconds: Long? = null,
    internal var usesManifestManipulator: Boolean = false,
    internal val sessionRetryRateLimitInMilliseconds: Long? = null,
    internal val maxVideoFormat: VideoFormat = VideoFormat.UHD_FORMAT,
    internal val supportedColorSpaces: List<PlaybackConfig.VideoColorSpace> =
        listOf(PlaybackConfig.VideoColorSpace.SDR),
    internal var advertisingStrategyOverride: AdInsertionMode? = null,
    internal val livePrerollEnabled: Boolean = false,
    internal val livePrerollBufferingEventDelayMs: Long =
        (liveEdgeToleranceInMilliseconds.milliseconds * 6).inWholeMilliseconds,
    internal val videoQualityCap: VideoQualityCap = VideoQualityCap.UnlimitedCap,
    internal val minVideoQualityCap: VideoQualityCap = VideoQualityCap.DEFAULT_CAP,
    internal val adaptiveTrackSelectionBandwidthFraction: Float? = null,
    internal val thumbnailConfiguration: ThumbnailConfiguration? = null,
    public val enableEndOfEventMarkerNotifications: Boolean = true,
    internal val mobileNetworkThrottleBitrate: Long? = 0L,
    internal val disableAdStallResiliency: Boolean = false,
    internal val bufferMultiplier: Float = 1.0F,
    internal val bufferingStrategy: DownloadMode? = null,
    internal val tickIntervalFrequency: Long = 100L,
    internal val minDurationForQualityIncreaseMs: Int? = null,
    internal val maxDurationForQualityDecreaseMs: Int? = null,
    internal val minDurationToRetainAfterDiscardMs: Int? = null,
    internal val disableFullNetworkSpeedCheck: Boolean = false,
    internal val hideEventStreams: Boolean = false,
    internal val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean = true,
    internal val preferredAudio: List<String> = emptyList(),
    internal val rememberPosition: Boolean = false,
    internal val tokenProvider: ((assetId: String, providerId: String) -> String) = KeepFirstString,
    internal val adaptiveBitrateStrategy: OverrideMode = OverrideMode.DEFAULT,
    internal val adaptiveBitrateStrategyFeatureFlags: EnumSet<AdaptiveBitrateFeatureFlag> =
        EnumSet.allOf(AdaptiveBitrateFeatureFlag::class.java),
    internal val forceSelectH264: Boolean = false,
    internal val enableCdnBitrateCap: Boolean = false,
    internal val enableAutomaticAudioCapping: Boolean = false,
    internal val requestTimeOutInMilliSeconds: Long = 3000L,
    internal val deriveAdInfoFromManifest: Boolean = false,
    public var retryCount: Int = 3,
) : PlaybackSession2() {

    // Reads enableAdsOnPause; isLive reads the same property, so the two never differ.
    override fun isFullscreen(): Boolean {
        return enableAdsOnPause
    }

    // Reads liveEdgeToleranceInMilliseconds, 5000 unless passed; getBufferedDuration and
    // getPosition follow it through their derived defaults when those values were not passed.
    override fun getDuration(): Long {
        return liveEdgeToleranceInMilliseconds
    }

    // Reads livePrerollBufferingEventDelayMs, six times the tolerance unless passed, so 30000 with
    // every default.
    override fun getPosition(): Long {
        return livePrerollBufferingEventDelayMs
    }

    // Reads livePrerollEnabled, false by default; getErrorInfo passes the same flag as its seventh
    // AdsConfiguration argument.
    override fun isSeeking(): Boolean {
        return livePrerollEnabled
    }

    // Reads maxVideoFormat, which is VideoFormat.UHD_FORMAT unless passed.
    override fun getStreamType(): VideoFormat {
        return maxVideoFormat
    }

    // Reads minimumBufferDurationToBeginPlayback, which is null when the caller gave none.
    override fun getMaxBitrate(): Int? {
        return minimumBufferDurationToBeginPlayback
    }

    // Reads minimumBufferDuringStreamPlayback, which is null when not passed, like the property
    // behind getMaxBitrate.
    override fun getMinBitrate(): Int? {
        return minimumBufferDuringStreamPlayback
    }

    // Returns the originalManifestUrlQueryParams map itself, empty by default; no copy is taken,
    // so the caller sees the instance the constructor received.
    override fun getMetadata(): Map<String, String> {
        return originalManifestUrlQueryParams
    }

    // Reports preferredAudioLanguages and may be null.
    override fun getSubtitleLanguages(): List<String>? {
        return preferredAudioLanguages
    }

    // Reads preferredSubtitleFormatType, an internal var that is null unless passed; no setter in
    // this class changes it.
    override fun getAudioConfig(): CaptionType? {
        return preferredSubtitleFormatType
    }

    // Reads requestPlayerAnimation, which is false by default.
    override fun isLoading(): Boolean {
        return requestPlayerAnimation
    }

    // Reads requestTimeOutInMilliSeconds, which is 3000 unless passed.
    override fun getBufferedPosition(): Long {
        return requestTimeOutInMilliSeconds
    }

    // Reads sessionRetryRateLimitInMilliseconds, null when not passed, so callers must handle a
    // missing value.
    override fun getEndPosition(): Long? {
        return sessionRetryRateLimitInMilliseconds
    }

    // Returns the ssaiModifiedManifestUrlQueryParams map itself, which is empty by default.
    override fun getCustomData(): Map<String, String> {
        return ssaiModifiedManifestUrlQueryParams
    }

    // Reads stallThresholdInMilliseconds, twice the tolerance unless passed: 10000 with defaults,
    // and 4000 when only a tolerance of 2000 is given.
    override fun getBufferedDuration(): Long {
        return stallThresholdInMilliseconds
    }

    // Reads startMuted, which setMuted writes, so after setMuted(true) this returns true;
    // autoPlay, which setPlaying writes, is not consulted here.
    override fun isAutoPlay(): Boolean {
        return startMuted
    }

    // Reports playbackPosition, null when not supplied.
    override fun getLivePosition(): Long? {
        // getStartPosition reads the same property and setStartPosition replaces it, so all three
        // stay in step.
        return playbackPosition
    }

    // Reads startWithDebugVideoViewVisible, a val, so setMuted, which writes startMuted, does not
    // change this result.
    override fun isMuted(): Boolean {
        return startWithDebugVideoViewVisible
    }

    // Declared by hand, so the data class generates no equals of its own. It compares all 54
    // constructor properties in declaration order and returns false at the first one that differs.
    // A new constructor property has to be added here, in hashCode and in toString; otherwise two
    // configurations that differ only in it compare equal.
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        // The same instance short-circuits before any property is read.
        if (this === other) {
            return true
        }
        // This check also rejects null; a data class is final, so only PlayerConfiguration
        // instances get past it.
        if (other !is PlayerConfiguration) {
            return false
        }
        val that = other
        if (this.autoPlay != that.autoPlay) {
            return false
        }
        if (this.startMuted != that.startMuted) {
            return false
        }
        // Lists, maps and EnumSets compare element by element through their own equals, so equal
        // contents in distinct instances match, while null and an empty list do not.
        if (this.preferredAudioLanguages != that.preferredAudioLanguages) {
            return false
        }
        if (this.audioLanguages != that.audioLanguages) {
            return false
        }
        if (this.playbackPosition != that.playbackPosition) {
            return false
        }
        if (this.startingBitRate != that.startingBitRate) {
            return false
        }
        if (this.preferredSubtitleFormatType != that.preferredSubtitleFormatType) {
            return false
        }
        if (this.minimumBufferDurationToBeginPlayback !=
            that.minimumBufferDurationToBeginPlayback
        ) {
            return false
        }
        if (this.minimumBufferDuringStreamPlayback !=
            that.minimumBufferDuringStreamPlayback
        ) {
            return false
        }
        if (this.enableAdsOnPause != that.enableAdsOnPause) {
            return false
        }
        if (this.requestPlayerAnimation != that.requestPlayerAnimation) {
            return false
        }
        if (this.captionSettings != that.captionSettings) {
            return false
        }
        if (this.displayAddonsConfigurationOverride !=
            that.displayAddonsConfigurationOverride
        ) {
            return false
        }
        if (this.liveEdgeToleranceInMilliseconds != that.liveEdgeToleranceInMilliseconds) {
            return false
        }
        if (this.stallThresholdInMilliseconds != that.stallThresholdInMilliseconds) {
            return false
        }
        if (this.startWithDebugVideoViewVisible != that.startWithDebugVideoViewVisible) {
            return false
        }
        if (this.originalManifestUrlQueryParams != that.originalManifestUrlQueryParams) {
            return false
        }
        if (this.ssaiModifiedManifestUrlQueryParams !=
            that.ssaiModifiedManifestUrlQueryParams
        ) {
            return false
        }
        if (this.dvrWindowMode != that.dvrWindowMode) {
            return false
        }
        if (this.bufferingLimitInMilliseconds != that.bufferingLimitInMilliseconds) {
            return false
        }
        if (this.usesManifestManipulator != that.usesManifestManipulator) {
            return false
        }
        if (this.sessionRetryRateLimitInMilliseconds !=
            that.sessionRetryRateLimitInMilliseconds
        ) {
            return false
        }
        if (this.maxVideoFormat != that.maxVideoFormat) {
            return false
        }
        if (this.supportedColorSpaces != that.supportedColorSpaces) {
            return false
        }
        if (this.advertisingStrategyOverride != that.advertisingStrategyOverride) {
            return false
        }
        if (this.livePrerollEnabled != that.livePrerollEnabled) {
            return false
        }
        if (this.livePrerollBufferingEventDelayMs != that.livePrerollBufferingEventDelayMs) {
            return false
        }
        if (this.videoQualityCap != that.videoQualityCap) {
            return false
        }
        if (this.minVideoQualityCap != that.minVideoQualityCap) {
            return false
        }
        if (this.adaptiveTrackSelectionBandwidthFraction !=
            that.adaptiveTrackSelectionBandwidthFraction
        ) {
            return false
        }
        if (this.thumbnailConfiguration != that.thumbnailConfiguration) {
            return false
        }
        if (this.enableEndOfEventMarkerNotifications !=
            that.enableEndOfEventMarkerNotifications
        ) {
            return false
        }
        if (this.mobileNetworkThrottleBitrate != that.mobileNetworkThrottleBitrate) {
            return false
        }
        if (this.disableAdStallResiliency != that.disableAdStallResiliency) {
            return false
        }
        // bufferMultiplier is the only property compared through compareTo rather than !=; a
        // result of 0 counts as equal.
        if ((this.bufferMultiplier.compareTo(that.bufferMultiplier) != 0)) {
            return false
        }
        if (this.bufferingStrategy != that.bufferingStrategy) {
            return false
        }
        if (this.tickIntervalFrequency != that.tickIntervalFrequency) {
            return false
        }
        if (this.minDurationForQualityIncreaseMs !=
            that.minDurationForQualityIncreaseMs
        ) {
            return false
        }
        if (this.maxDurationForQualityDecreaseMs !=
            that.maxDurationForQualityDecreaseMs
        ) {
            return false
        }
        if (this.minDurationToRetainAfterDiscardMs !=
            that.minDurationToRetainAfterDiscardMs
        ) {
            return false
        }
        if (this.disableFullNetworkSpeedCheck != that.disableFullNetworkSpeedCheck) {
            return false
        }
        if (this.hideEventStreams != that.hideEventStreams) {
            return false
        }
        if (this.apply4k60fpsOutOfMemoryTracksWorkaround !=
            that.apply4k60fpsOutOfMemoryTracksWorkaround
        ) {
            return false
        }
        if (this.preferredAudio != that.preferredAudio) {
            return false
        }
        if (this.rememberPosition != that.rememberPosition) {
            return false
        }
        // Function values compare by identity unless they define equals. Two configurations given
        // separate lambdas with the same body differ here, while two that kept the KeepFirstString
        // default match.
        if (this.tokenProvider != that.tokenProvider) {
            return false
        }
        if (this.adaptiveBitrateStrategy != that.adaptiveBitrateStrategy) {
            return false
        }
        if (this.adaptiveBitrateStrategyFeatureFlags != that.adaptiveBitrateStrategyFeatureFlags) {
            return false
        }
        if (this.forceSelectH264 != that.forceSelectH264) {
            return false
        }
        if (this.enableCdnBitrateCap != that.enableCdnBitrateCap) {
            return false
        }
        if (this.enableAutomaticAudioCapping != that.enableAutomaticAudioCapping) {
            return false
        }
        if (this.requestTimeOutInMilliSeconds != that.requestTimeOutInMilliSeconds) {
            return false
        }
        if (this.deriveAdInfoFromManifest != that.deriveAdInfoFromManifest) {
            return false
        }
        if (this.retryCount != that.retryCount) {
            return false
        }
        return true
    }

    // Booleans contribute 1 or 0 to the hash.
    override fun hashCode(): kotlin.Int {
        // Folds each property in the order equals uses, as result = 31 * result + h, with null
        // adding 0. With autoPlay true, startMuted false and preferredAudioLanguages null, the
        // first three steps give 1, 31 and then 961; Int overflow wraps silently.
        var result = (if (this.autoPlay) 1 else 0)
        result = 31 * result +
            (if (this.startMuted) 1 else 0)
        result = 31 * result +
            (this.preferredAudioLanguages?.hashCode() ?: 0)
        result = 31 * result +
            (this.audioLanguages?.hashCode() ?: 0)
        result = 31 * result +
            (this.playbackPosition?.hashCode() ?: 0)
        result = 31 * result + (this.startingBitRate?.hashCode() ?: 0)
        result = 31 * result +
            (this.preferredSubtitleFormatType?.hashCode() ?: 0)
        result = 31 * result + (this.minimumBufferDurationToBeginPlayback?.hashCode() ?: 0)
        result = 31 * result + (this.minimumBufferDuringStreamPlayback?.hashCode() ?: 0)
        result = 31 * result +
            (if (this.enableAdsOnPause) 1 else 0)
        result = 31 * result +
            (if (this.requestPlayerAnimation) 1 else 0)
        result = 31 * result + (this.captionSettings?.hashCode() ?: 0)
        result = 31 * result +
            (this.displayAddonsConfigurationOverride?.hashCode() ?: 0)
        // Non-null Long, Int and Float properties add their own hashCode without a null check.
        result = 31 * result +
            liveEdgeToleranceInMilliseconds.hashCode()
        result = 31 * result +
            stallThresholdInMilliseconds.hashCode()
        result = 31 * result +
            (if (this.startWithDebugVideoViewVisible) 1 else 0)
        result = 31 * result +
            this.originalManifestUrlQueryParams.hashCode()
        result = 31 * result +
            this.ssaiModifiedManifestUrlQueryParams.hashCode()
        result = 31 * result +
            this.dvrWindowMode.hashCode()
        result = 31 * result + (this.bufferingLimitInMilliseconds?.hashCode() ?: 0)
        result = 31 * result +
            (if (this.usesManifestManipulator) 1 else 0)
        result = 31 * result + (this.sessionRetryRateLimitInMilliseconds?.hashCode() ?: 0)
        result = 31 * result +
            this.maxVideoFormat.hashCode()
        result = 31 * result +
            this.supportedColorSpaces.hashCode()
        result = 31 * result + (this.advertisingStrategyOverride?.hashCode() ?: 0)
        result = 31 * result +
            (if (this.livePrerollEnabled) 1 else 0)
        result = 31 * result +
            livePrerollBufferingEventDelayMs.hashCode()
        result = 31 * result +
            this.videoQualityCap.hashCode()
        result = 31 * result +
            this.minVideoQualityCap.hashCode()
        result = 31 * result + (this.adaptiveTrackSelectionBandwidthFraction?.hashCode() ?: 0)
        result = 31 * result + (this.thumbnailConfiguration?.hashCode() ?: 0)
        result = 31 * result +
            (if (this.enableEndOfEventMarkerNotifications) 1 else 0)
        // A mobileNetworkThrottleBitrate of 0L and one of null both add 0 here, since a Long of 0
        // hashes to 0; equals still tells them apart.
        result = 31 * result + (this.mobileNetworkThrottleBitrate?.hashCode() ?: 0)
        result = 31 * result +
            (if (this.disableAdStallResiliency) 1 else 0)
        result = 31 * result +
            this.bufferMultiplier.hashCode()
        result = 31 * result + (this.bufferingStrategy?.hashCode() ?: 0)
        result = 31 * result +
            tickIntervalFrequency.hashCode()
        result = 31 * result + (this.minDurationForQualityIncreaseMs?.hashCode() ?: 0)
        result = 31 * result + (this.maxDurationForQualityDecreaseMs?.hashCode() ?: 0)
        result = 31 * result + (this.minDurationToRetainAfterDiscardMs?.hashCode() ?: 0)
        result = 31 * result +
            (if (this.disableFullNetworkSpeedCheck) 1 else 0)
        result = 31 * result +
            (if (this.hideEventStreams) 1 else 0)
        result = 31 * result +
            (if (this.apply4k60fpsOutOfMemoryTracksWorkaround) 1 else 0)
        result = 31 * result +
            this.preferredAudio.hashCode()
        result = 31 * result +
            (if (this.rememberPosition) 1 else 0)
        // Hashes the function object itself, which is identity-based for lambdas, so this agrees
        // with the identity comparison in equals.
        result = 31 * result +
            this.tokenProvider.hashCode()
        result = 31 * result +
            this.adaptiveBitrateStrategy.hashCode()
        result = 31 * result +
            this.adaptiveBitrateStrategyFeatureFlags.hashCode()
        result = 31 * result +
            (if (this.forceSelectH264) 1 else 0)
        result = 31 * result +
            (if (this.enableCdnBitrateCap) 1 else 0)
        result = 31 * result +
            (if (this.enableAutomaticAudioCapping) 1 else 0)
        result = 31 * result +
            requestTimeOutInMilliSeconds.hashCode()
        result = 31 * result +
            (if (this.deriveAdInfoFromManifest) 1 else 0)
        result = 31 * result +
            this.retryCount.hashCode()
        // autoPlay, startMuted, playbackPosition and advertisingStrategyOverride are vars that
        // feed this sum. Changing one through a setter after the instance is stored as a hash key
        // moves it to another bucket.
        return result
    }

    // Concatenates the 54 property values in declaration order. Each value is preceded by a label
    // from StringDecoder.decode, with keys 37522 through 37575 taken in step, and the string
    // closes with ')'. Null values print as null.
    override fun toString(): String {
        return strings.StringDecoder.decode(37522) + autoPlay + strings.StringDecoder.decode(37523) + startMuted +
            strings.StringDecoder.decode(37524) + preferredAudioLanguages + strings.StringDecoder.decode(37525) +
            audioLanguages + strings.StringDecoder.decode(37526) + playbackPosition +
            strings.StringDecoder.decode(37527) + startingBitRate + strings.StringDecoder.decode(37528) +
            preferredSubtitleFormatType + strings.StringDecoder.decode(37529) + minimumBufferDurationToBeginPlayback +
            strings.StringDecoder.decode(37530) + minimumBufferDuringStreamPlayback + strings.StringDecoder.decode(37531) +
            enableAdsOnPause + strings.StringDecoder.decode(37532) + requestPlayerAnimation + strings.StringDecoder.decode(37533) +
            captionSettings + strings.StringDecoder.decode(37534) + displayAddonsConfigurationOverride +
            strings.StringDecoder.decode(37535) + liveEdgeToleranceInMilliseconds + strings.StringDecoder.decode(37536) +
            stallThresholdInMilliseconds + strings.StringDecoder.decode(37537) + startWithDebugVideoViewVisible +
            strings.StringDecoder.decode(37538) + originalManifestUrlQueryParams + strings.StringDecoder.decode(37539) +
            ssaiModifiedManifestUrlQueryParams + strings.StringDecoder.decode(37540) + dvrWindowMode +
            strings.StringDecoder.decode(37541) + bufferingLimitInMilliseconds + strings.StringDecoder.decode(37542) +
            usesManifestManipulator + strings.StringDecoder.decode(37543) + sessionRetryRateLimitInMilliseconds +
            strings.StringDecoder.decode(37544) + maxVideoFormat + strings.StringDecoder.decode(37545) +
            supportedColorSpaces + strings.StringDecoder.decode(37546) + advertisingStrategyOverride +
            strings.StringDecoder.decode(37547) + livePrerollEnabled + strings.StringDecoder.decode(37548) +
            livePrerollBufferingEventDelayMs + strings.StringDecoder.decode(37549) + videoQualityCap +
            strings.StringDecoder.decode(37550) + minVideoQualityCap + strings.StringDecoder.decode(37551) +
            adaptiveTrackSelectionBandwidthFraction + strings.StringDecoder.decode(37552) + thumbnailConfiguration +
            strings.StringDecoder.decode(37553) + enableEndOfEventMarkerNotifications + strings.StringDecoder.decode(37554) +
            mobileNetworkThrottleBitrate + strings.StringDecoder.decode(37555) + disableAdStallResiliency +
            strings.StringDecoder.decode(37556) + bufferMultiplier + strings.StringDecoder.decode(37557) +
            bufferingStrategy + strings.StringDecoder.decode(37558) + tickIntervalFrequency + strings.StringDecoder.decode(37559) +
            minDurationForQualityIncreaseMs + strings.StringDecoder.decode(37560) + maxDurationForQualityDecreaseMs +
            strings.StringDecoder.decode(37561) + minDurationToRetainAfterDiscardMs + strings.StringDecoder.decode(37562) +
            disableFullNetworkSpeedCheck + strings.StringDecoder.decode(37563) + hideEventStreams +
            strings.StringDecoder.decode(37564) + apply4k60fpsOutOfMemoryTracksWorkaround + strings.StringDecoder.decode(37565) +
            preferredAudio + strings.StringDecoder.decode(37566) + rememberPosition + strings.StringDecoder.decode(37567) +
            tokenProvider + strings.StringDecoder.decode(37568) + adaptiveBitrateStrategy + strings.StringDecoder.decode(37569) +
            adaptiveBitrateStrategyFeatureFlags + strings.StringDecoder.decode(37570) + forceSelectH264 + strings.StringDecoder.decode(37571) +
            enableCdnBitrateCap + strings.StringDecoder.decode(37572) + enableAutomaticAudioCapping + strings.StringDecoder.decode(37573) +
            requestTimeOutInMilliSeconds + strings.StringDecoder.decode(37574) + deriveAdInfoFromManifest + strings.StringDecoder.decode(37575) + retryCount + ')'
    }

    // The base-class members below have no counterpart in version 8; each answers from the
    // constructor property in the same place of the versions that name them (version 3).

    // Reports captionSettings, the caption style the app passes in.
    override fun getCaptionStyle(): CaptionStyle? {
        return captionSettings
    }

    // Reads displayAddonsConfigurationOverride, which is null unless passed.
    override fun getDisplayAddonsConfiguration(): DisplayAddonsConfiguration? {
        return displayAddonsConfigurationOverride
    }

    // A configuration carries no chapters of its own.
    override fun getChapters(): List<Timeline.Chapter> {
        return emptyList()
    }

    // Reads bufferingLimitInMilliseconds, a public var that is null unless passed or assigned
    // later.
    override fun getSeekPosition(): Long? {
        return bufferingLimitInMilliseconds
    }

    // Reads dvrWindowMode, which is BufferPolicy.DEFAULT unless passed; getErrorInfo checks the
    // same property by identity against BufferPolicy.INFINITE.
    override fun getPlayerSettings(): BufferPolicy {
        return dvrWindowMode
    }

    // Reads startingBitRate, a public var that is null unless set.
    override fun getPreferredBitrate(): Int? {
        return startingBitRate
    }

    // getSource and setSource share advertisingStrategyOverride with getErrorInfo. After
    // setSource(AdInsertionMode.None), getErrorInfo's first AdsConfiguration argument is false;
    // after setSource(null) it is true.
    override fun getSource(): AdInsertionMode? {
        return advertisingStrategyOverride
    }

    override fun setSource(source: AdInsertionMode?) {
        advertisingStrategyOverride = source
    }

    // Reads playbackPosition, the same value getLivePosition reports.
    override fun getStartPosition(): Long? {
        return playbackPosition
    }

    // Replaces playbackPosition on this instance, so getStartPosition, getLivePosition and
    // getErrorInfo's second argument all see the new value; passing null clears it.
    override fun setStartPosition(startPosition: Long?) {
        playbackPosition = startPosition
    }

    // Writes autoPlay in place; isAutoPlay reads startMuted instead, so its result is not
    // affected.
    override fun setPlaying(playing: Boolean) {
        autoPlay = playing
    }

    // Writes startMuted, which isAutoPlay returns and getErrorInfo passes as its fourth argument;
    // isMuted reads a different property.
    override fun setMuted(muted: Boolean) {
        startMuted = muted
    }

    // Same place as enableAdsOnPause, which isFullscreen also reports.
    override fun isLive(): Boolean {
        return enableAdsOnPause
    }

    // A configuration is never buffering itself.
    override fun isBuffering(): Boolean {
        return false
    }

    // Builds a new PlaybackConfig with its no-argument constructor on every call, taking no values
    // from this configuration.
    override fun toPlaybackConfig(): PlaybackConfig {
        return PlaybackConfig()
    }

    // Builds the ads settings derived from this configuration (version 7). In it only
    // AdInsertionMode.None turns ads off, so a null advertisingStrategyOverride still reports ads
    // as enabled. The fifth AdsConfiguration argument is always false whatever this configuration
    // holds.
    fun getErrorInfo(): AdsConfiguration =
        AdsConfiguration(
            advertisingStrategyOverride != AdInsertionMode.None,
            playbackPosition,
            enableAdsOnPause,
            startMuted,
            false,
            deriveAdInfoFromManifest,
            livePrerollEnabled,
            isInfiniteDvrWindow = dvrWindowMode === BufferPolicy.INFINITE,
            startingBitrateCap = videoQualityCap.toMaxBitrate(),
            preferredAudioTrack = preferredAudioLanguages?.firstLanguage(),
            preferredSubtitleLang = audioLanguages?.firstLanguage(),
            usesManifestManipulator = usesManifestManipulator,
        )

    // The first language of a preference list, or null when it is empty.
    private fun List<String>.firstLanguage(): String? = firstOrNull()

    // Serves as the default tokenProvider and returns assetId unchanged, ignoring providerId, so
    // ("abc", "p1") gives "abc". Its second parameter also accepts null, which still fits the
    // (String, String) -> String type of tokenProvider. Being a single object, it lets two
    // configurations built with the default compare equal on that property.
    object KeepFirstString : (String, String?) -> String {
        override fun invoke(
            assetId: String,
            providerId: String?
        ): String = assetId
    }

    // The companion instance and its init block are set up when PlayerConfiguration is
    // initialized. The StringDecoder registration therefore comes before any instance exists and
    // before any toString call.
    public companion object {
        const val DEFAULT_FLAGS = 0

        // Registration happens once per class load, not once per configuration instance.
        init {
            StringDecoder.register(PlayerConfiguration::class.java, 716)
        }
    }
}
