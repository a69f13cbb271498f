package ads.vam

import ads.tracking.PrivacyRegulation.GDPR
import ads.tracking.PrivacyRegulation.US_PRIVACY
import ads.tracking.PrivacyRegulation.Key.GDPRConsentStringKey
import ads.tracking.PrivacyRegulation.Key.USPrivacyKey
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
class VamParametersFactory(
    private val deviceContext: AddonConfig,
    private val playerName: String,
    obfuscatedFreewheelProfileId: String,
    obfuscatedFreewheelPersonaId: String,
    obfuscatedmParticleProfileId: String
) {
    private val freewheelProfileId = obfuscatedFreewheelProfileId
    private val freewheelPersonaId = obfuscatedFreewheelPersonaId
    private val mParticleProfileId = obfuscatedmParticleProfileId

    /**
     * vacVariant defaults to null, which leaves vamOverride unset.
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
            brandName = userMetadata.brandName,
            deviceType = getDeviceType(deviceContext),
            playbackType = sessionData.playbackType.type,
            contentType = getContentType(sessionData, assetMetadata),
            adCompatibilityEncodingProfile = sessionData.adCompatibilityEncodingProfile,
            contentId = sessionData.adServerContentId,
            contentDurationInSeconds = getMaxDurationSeconds(userMetadata, sessionData),
            playerWidthInPixels = sessionData.playerDimensions.first.toInt(),
            playerHeightInPixels = sessionData.playerDimensions.second.toInt(),
            mvpdHash = userMetadata.mvpdHash ?: StringDecoder.decode(27910),
            mParticleProfileId = mParticleProfileId.ifEmpty { null },
            appBrandString = userMetadata.appBrand,
            freewheelProfileId = freewheelProfileId,
            freewheelPersonaId = freewheelPersonaId.ifEmpty { null },
            coppaApplies = userMetadata.isCoppaApplies,
            deviceAdvertisingId = userMetadata.deviceAdvertisingId,
            deviceAdvertisingIdType = userMetadata.deviceAdvertisingIdType,
            deviceAdvertisingIdTrackingFlag = userMetadata.deviceAdvertisingTrackingConsentFlag,
            userAgent = deviceContext.userAgent,
            appBundleId = deviceContext.appBundleId,
            appName = deviceContext.appName,
            appVersionString = deviceContext.appVersion,
            appBuildId = deviceContext.appBuildId,
            os = deviceContext.platform,
            sdkVersion = deviceContext.sdkVersion,
            playerName = playerName,
            playerVersion = deviceContext.playerVersion,
            cdnName = sessionData.cdnName,
            bingeCount = userMetadata.binge?.toString(),
            isMiniPlayerEnabled = userMetadata.isMiniPlayerEnabled,
            accountSegments = userMetadata.accountSegments.joinToString(StringDecoder.decode(27907)),
            contentSegment = userMetadata.contentSegment.joinToString(StringDecoder.decode(27908)),
            personaSegments = userMetadata.personaSegments.joinToString(StringDecoder.decode(27909)),
            assetId = getAssetId(sessionData, assetMetadata),
            seriesTitle = getSeriesTitle(userMetadata, sessionData, assetMetadata),
            episodeNumber = getEpisodeNumber(userMetadata, sessionData, assetMetadata),
            bingeFlowId = userMetadata.location?.latitudeValue,
            subscriberId = userMetadata.location?.longitudeValue,
            adobeCustomerId = userMetadata.location?.postalCodeValue,
            vamOverride = vacVariant?.apiName,
            curator = userMetadata.fwCuratorId,
            isPrefetch = isPrefetch,
            livePrerollEnabled = livePrerollEnabled,
            isFrameAdsEnabled = isFrameAdsEnabled,
            isBrightlineEnabled = userMetadata.isBrightlineEnabled,
            appleAppTrackingTransparencyStatus = userMetadata.appleAppTrackingTransparencyStatus?.toString(),
            usPrivacyString = getUsPrivacyString(userMetadata),
            isGdprFlag = getGdprFlag(userMetadata),
            gdprConsentString = getGdprConsentString(userMetadata),
            territory = territory,
            userSelectedAudio = selectedAudio,
            userSelectedSubtitle = selectedSubtitle
        )

    private fun getAssetId(
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?
    ): String? =
        when (sessionData.playbackType) {
            Linear -> assetMetadata?.channelName
            LiveStb -> assetMetadata?.channelName
            // Vod only yields a channel name for the VodChannel subtype; any other or missing
            // subtype gives null.
            Vod -> when (assetMetadata?.subType) {
                AssetMetadata.SubType.VodChannel -> assetMetadata.channelName
                else -> null
            }
            FullEventReplay, VodStb, Preview, SingleLiveEvent, Clip, Download -> null
        }

    @Suppress("LongMethod")
    private fun getDeviceType(deviceContext: AddonConfig): String =
        with(Locale.ROOT) {
            // Both sides are lowercased, so the match ignores case. Any device type outside the
            // mapped set throws, which makes createParameters fail.
            when (deviceContext.deviceType.lowercase()) {
                StringDecoder.decode(27892).lowercase() -> StringDecoder.decode(27893)

                StringDecoder.decode(27894).lowercase() -> StringDecoder.decode(27895)

                StringDecoder.decode(27896).lowercase() -> StringDecoder.decode(27897)

                StringDecoder.decode(27898).lowercase() -> StringDecoder.decode(27899)

                StringDecoder.decode(27900).lowercase() -> StringDecoder.decode(27901)

                else -> throw IllegalArgumentException(deviceContext.deviceType + StringDecoder.decode(27902))
            }
        }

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
            // Full event replays report a fixed content type whenever metadata is present,
            // ignoring the subtype.
            FullEventReplay -> if (assetMetadata != null)
                StringDecoder.decode(27903) else null
            SingleLiveEvent -> null
        }

    private fun getMaxDurationSeconds(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams
    ): Long =
        when (sessionData.playbackType) {
            // Live types get a fixed window rather than the asset length: 0 + 10 * 60 = 600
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
     * This returns true or null, never false, so a missing GDPR entry leaves the flag unset.
     */
    private fun getGdprFlag(userMetadata: SessionTrackingData): Boolean? =
        if (hasGdprConsent(userMetadata)) {
            true
        } else {
            null
        }

    /**
     * The safe cast makes a consent value that is not a String come through as null.
     */
    private fun getGdprConsentString(userMetadata: SessionTrackingData): String? =
        if (hasGdprConsent(userMetadata)) {
            userMetadata.dataProtectionMap?.get(GDPR)?.get(GDPRConsentStringKey) as? String
        } else {
            null
        }

    private fun getEpisodeNumber(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?
    ): String? =
        when {
            // A VodChannel playback sends no playlist position, matching getAssetId, which sends
            // the channel name instead.
            sessionData.playbackType == Vod && assetMetadata?.subType == AssetMetadata.SubType.VodChannel -> null
            else -> userMetadata.playlistInfo?.positionInPlaylistValue?.toString()
        }

    private fun getSeriesTitle(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        assetMetadata: AssetMetadata?
    ): String? =
        when {
            // A VodChannel playback sends no playlist title, for the same reason as
            // getEpisodeNumber.
            sessionData.playbackType == Vod && assetMetadata?.subType == AssetMetadata.SubType.VodChannel -> null
            else -> userMetadata.playlistInfo?.playlistIdentifierValue
        }

    /**
     * Any GDPR entry in dataProtectionMap counts as consent, whatever it holds. The GDPR flag, the
     * consent string and the US privacy string all depend on this check.
     */
    private fun hasGdprConsent(userMetadata: SessionTrackingData) = userMetadata.dataProtectionMap?.get(GDPR) != null

    /**
     * The US privacy string is only sent when there is no GDPR entry. With a US_PRIVACY entry
     * whose USPrivacyKey value is missing or not a String, the fixed StringDecoder value is used.
     * With no US_PRIVACY entry, the result is null.
     */
    private fun getUsPrivacyString(userMetadata: SessionTrackingData): String? =
        if (hasGdprConsent(userMetadata)) {
            null
        } else {
            userMetadata.dataProtectionMap?.get(US_PRIVACY)
                ?.run { get(USPrivacyKey) as? String ?: StringDecoder.decode(27904) }
        }

    companion object {
        private const val EMPTY_DURATION = 0L

        init {
            // This runs when the class is initialised, so registration comes before any
            // StringDecoder.decode call made by an instance.
            StringDecoder.register(VamParametersFactory::class.java, 197)
        }
    }
}
