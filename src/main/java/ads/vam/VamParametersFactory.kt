/*
 * Builds the VAMParameters request for video ad insertion by merging per-session tracking data,
 * the current playback parameters and optional asset metadata with device and app fields from the
 * AddonConfig given at construction. createParameters is the only public entry point. It calls
 * private helpers that each pick a value either by playback type or by which privacy regulation
 * entries are present. The factory keeps only its constructor values between calls. An
 * unrecognised device type throws, so createParameters can fail.
 */
package ads.vam

import ads.tracking.PrivacyRegulation.GDPR
import ads.tracking.PrivacyRegulation.US_PRIVACY
import ads.tracking.PrivacyRegulation.PrivacyKey.GDPRConsentStringKey
import ads.tracking.PrivacyRegulation.PrivacyKey.USPrivacyKey
import ads.tracking.SessionTrackingData
import app.playback.AdInsertionServer
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Clip
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Download
import com.sky.core.player.addon.common.playout.CommonPlaybackType.FullEventReplay
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Linear
import com.sky.core.player.addon.common.playout.CommonPlaybackType.LiveStb
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Preview
import com.sky.core.player.addon.common.playout.CommonPlaybackType.SingleLiveEvent
import com.sky.core.player.addon.common.playout.CommonPlaybackType.Vod
import com.sky.core.player.addon.common.playout.CommonPlaybackType.VodStb
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParameters
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import playback.session.PlaybackParams
import strings.StringDecoder

@Suppress("LongParameterList")
internal class VamParametersFactory(
    private val deviceContext: AddonConfig,
    private val playerName: String,
    obfuscatedFreewheelProfileId: String,
    obfuscatedFreewheelPersonaId: String,
    obfuscatedmParticleProfileId: String
) {
    /**
     * The constructor values are kept as is. In createParameters, mParticleProfileId and
     * freewheelPersonaId turn empty into null, while freewheelProfileId is passed through even
     * when empty.
     */
    private val freewheelProfileId = obfuscatedFreewheelProfileId
    private val freewheelPersonaId = obfuscatedFreewheelPersonaId
    private val mParticleProfileId = obfuscatedmParticleProfileId

    /**
     * Player dimensions are read as a pair, with the first value as width and the second as
     * height. Nullable inputs such as bingeCount, location and the tracking status stay null,
     * except mvpdHash, which falls back to a decoded default. Segment lists are joined with
     * decoded separators, and an empty list yields an empty string, not null.
     */
    fun createParameters(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?,
        isPrefetch: Boolean,
        livePrerollEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        vacVariant: AdInsertionServer? = null,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?
    ): VAMParameters =
        VAMParameters(
            brand = userMetadata.brand,
            platform = getDeviceType(deviceContext),
            streamType = sessionData.playbackType.getType(),
            streamSubType = getContentType(sessionData, assetMetadata),
            adCompatibilityEncodingProfile = sessionData.adCompatibilityEncodingProfile,
            adServerContentId = sessionData.adServerContentId,
            videoDurationInSeconds = getMaxDurationSeconds(userMetadata, sessionData),
            playerWidthPixels = sessionData.playerDimensions.first,
            playerHeightPixels = sessionData.playerDimensions.second,
            mvpdHash = userMetadata.mvpdHash ?: StringDecoder.decode(27910),
            mParticleId = mParticleProfileId.ifEmpty { null },
            appBrand = userMetadata.appBrand,
            obfuscatedFreewheelProfileId = freewheelProfileId,
            obfuscatedFreewheelPersonaId = freewheelPersonaId.ifEmpty { null },
            coppaApplies = userMetadata.coppaApplies,
            deviceAdvertisingId = userMetadata.deviceAdvertisingId,
            deviceAdvertisingIdType = userMetadata.deviceAdvertisingIdType,
            deviceAdvertisingTrackingConsent = userMetadata.deviceAdvertisingTrackingConsent,
            httpUserAgent = deviceContext.userAgentString,
            appBundleId = deviceContext.appBundleId,
            appName = deviceContext.appName,
            appVersion = deviceContext.appVersion,
            appBuild = deviceContext.appBuildId,
            sdkName = deviceContext.platform,
            sdkVersion = deviceContext.sdkVersion,
            playerName = playerName,
            playerVersion = deviceContext.playerVersion,
            cdnName = sessionData.cdnName,
            bingeCount = userMetadata.bingeCount?.toString(),
            isMiniPlayer = userMetadata.isMiniPlayer,
            accountSegment = userMetadata.accountSegment.joinToString(StringDecoder.decode(27907)),
            contentSegment = userMetadata.contentSegment.joinToString(StringDecoder.decode(27908)),
            personaSegment = userMetadata.personaSegment.joinToString(StringDecoder.decode(27909)),
            channelName = getAssetId(sessionData, assetMetadata),
            playlistName = getSeriesTitle(userMetadata, sessionData, assetMetadata),
            playlistClipPosition = getEpisodeNumber(userMetadata, sessionData, assetMetadata),
            locationLatitude = userMetadata.location?.latitude,
            locationLongitude = userMetadata.location?.longitude,
            locationPostalCode = userMetadata.location?.postalCode,
            variantId = vacVariant?.getApiName(),
            curator = userMetadata.fwCuratorId,
            isPrefetch = isPrefetch,
            livePrerollEnabled = livePrerollEnabled,
            isFrameAdsEnabled = isFrameAdsEnabled,
            brightlineEnabled = userMetadata.brightlineEnabled,
            appleAppTrackingTransparencyStatus = userMetadata.appleAppTrackingTransparencyStatus?.toString(),
            usPrivacy = getUsPrivacyString(userMetadata),
            gdprApplies = getGdprFlag(userMetadata),
            gdprConsentString = getGdprConsentString(userMetadata),
            territory = territory,
            audioLanguage = selectedAudio,
            subtitleLanguage = selectedSubtitle
        )

    /**
     * Only Linear and LiveStb always pass the metadata channel name. Vod passes it only for
     * VodChannel assets, and every other type gets null. The when has no else branch, so a new
     * playback type will not compile here until it is placed.
     */
    private fun getAssetId(
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?
    ): String? =
        when (sessionData.playbackType) {
            Linear -> assetMetadata?.channelName
            LiveStb -> assetMetadata?.channelName
            // In the VodChannel branch, assetMetadata is smart-cast to non-null. Null metadata
            // makes subType null and falls to else.
            Vod -> when (assetMetadata?.subType) {
                AssetMetadata.SubType.VodChannel -> assetMetadata.channelName
                else -> null
            }
            FullEventReplay, VodStb, Preview, SingleLiveEvent, Clip, Download -> null
        }

    /**
     * Lowercases both the configured device type and each candidate before comparing, so matching
     * ignores case. An unmatched value throws IllegalArgumentException with a message starting
     * with the raw device type.
     */
    @Suppress("LongMethod")
    private fun getDeviceType(deviceContext: AddonConfig): String =
        with(Locale.ROOT) {
            when (deviceContext.deviceType.lowercase()) {
                StringDecoder.decode(27892).lowercase() -> StringDecoder.decode(27893)

                StringDecoder.decode(27894).lowercase() -> StringDecoder.decode(27895)

                StringDecoder.decode(27896).lowercase() -> StringDecoder.decode(27897)

                StringDecoder.decode(27898).lowercase() -> StringDecoder.decode(27899)

                StringDecoder.decode(27900).lowercase() -> StringDecoder.decode(27901)

                else -> throw IllegalArgumentException(deviceContext.deviceType + StringDecoder.decode(27902))
            }
        }

    /**
     * Most types forward the sub type value, which is null when the metadata or its sub type is
     * missing. FullEventReplay sends a fixed decoded string whenever any metadata exists, and
     * SingleLiveEvent always sends null.
     */
    private fun getContentType(
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?
    ): String? =
        when (sessionData.playbackType) {
            LiveStb -> assetMetadata?.subType?.value
            Linear -> assetMetadata?.subType?.value
            Vod -> assetMetadata?.subType?.value
            VodStb -> assetMetadata?.subType?.value
            Preview -> assetMetadata?.subType?.value
            Clip -> assetMetadata?.subType?.value
            Download -> assetMetadata?.subType?.value
            FullEventReplay -> if (assetMetadata != null)
                StringDecoder.decode(27903) else null
            SingleLiveEvent -> null
        }

    private fun getMaxDurationSeconds(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams
    ): Long =
        when (sessionData.playbackType) {
            // Live types report EMPTY_DURATION plus ten minutes, so 0 + 10 * 60 = 600 seconds. The
            // other types convert the tracked millisecond duration, truncating: 90500 ms gives 90
            // seconds.
            Linear, LiveStb, SingleLiveEvent -> EMPTY_DURATION + 10 * 60
            Vod,
            VodStb,
            Clip,
            FullEventReplay,
            Preview,
            Download
            -> userMetadata.videoDurationInMillis.toDuration(DurationUnit.MILLISECONDS).inWholeSeconds
        }

    /**
     * Returns true when a GDPR entry exists and null otherwise, never false.
     */
    private fun getGdprFlag(userMetadata: SessionTrackingData): Boolean? =
        if (hasGdprConsent(userMetadata)) {
            true
        } else {
            null
        }

    /**
     * The consent string is used only if the GDPR map holds a String under GDPRConsentStringKey.
     * Any other value type becomes null through the safe cast.
     */
    private fun getGdprConsentString(userMetadata: SessionTrackingData): String? =
        if (hasGdprConsent(userMetadata)) {
            userMetadata.dataProtection?.get(GDPR)?.get(GDPRConsentStringKey) as? String
        } else {
            null
        }

    /**
     * Vod playback of VodChannel assets reports no playlist position, just as getAssetId sends a
     * channel name for them instead. Otherwise the position comes from the playlist, and it is
     * null when either the playlist or its position is missing.
     */
    private fun getEpisodeNumber(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?
    ): String? =
        when {
            sessionData.playbackType == Vod && assetMetadata?.subType == AssetMetadata.SubType.VodChannel -> null
            else -> userMetadata.playlist?.positionInPlaylist?.toString()
        }

    /**
     * Applies the same VodChannel rule as getEpisodeNumber, here suppressing the playlist
     * identifier.
     */
    private fun getSeriesTitle(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?
    ): String? =
        when {
            sessionData.playbackType == Vod && assetMetadata?.subType == AssetMetadata.SubType.VodChannel -> null
            else -> userMetadata.playlist?.playlistIdentifier
        }

    /**
     * The flag, consent-string and US privacy helpers all use this check, so they agree: any GDPR
     * entry counts, even one with no consent string.
     */
    private fun hasGdprConsent(userMetadata: SessionTrackingData) = userMetadata.dataProtection?.get(GDPR) != null

    /**
     * GDPR takes precedence, so when its entry exists no US privacy string is sent. Otherwise, a
     * US_PRIVACY entry yields its String under USPrivacyKey, or a decoded default when that value
     * is missing or not a String. No entry yields null.
     */
    private fun getUsPrivacyString(userMetadata: SessionTrackingData): String? =
        if (hasGdprConsent(userMetadata)) {
            null
        } else {
            userMetadata.dataProtection?.get(US_PRIVACY)
                ?.run { get(USPrivacyKey) as? String ?: StringDecoder.decode(27904) }
        }

    companion object {
        private const val EMPTY_DURATION = 0L

        /**
         * Runs when VamParametersFactory is first initialized, so the class is registered with
         * StringDecoder before any instance method calls decode.
         */
        init {
            StringDecoder.register(VamParametersFactory::class.java, 197)
        }
    }
}
