/*
 * Chooses, sets up and fetches advertising for a playback session, passing the work to an
 * AddonManager and reading its settings from a Kodein DI container. createAdsSession picks an ad
 * provider from the playout response, and initializeSession hands the add-ons a resolved
 * advertising configuration. fetchAds waits for the first ready result from the add-ons' ad flow,
 * and fetchVacAds turns one SCTE-35 signal into ad breaks. Each instance keeps the cue positions
 * it has seen and a running mid-roll counter, shared by all its fetchVacAds calls, so the count
 * depends on the order in which cues arrive.
 */
package com.sky.core.player.sdk.sessionController

import android.content.Context
import androidx.annotation.MainThread
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.addon.scte35Parser.ScteParseException
import com.sky.core.player.sdk.common.AdProvider
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.AdRequestContext
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.util.ScteSignalSource
import ads3.AdBreakData
import ads3.AdBreakType
import ads3.PlayoutAdData
import ads3.AdBreaks
import ads3.AdInsertionMode
import ads3.AssetCueData
import ads3.CreativeGroup
import ads3.ProxyConfig
import ads2.AdCueMapper
import playback.session.PlaybackParams
import app.download.PlaybackConfig
import app.download.PlayoutResponse
import app.download.toCommonPlaybackType
import app.download.toPlaybackSession
import app.download.toPlayoutContent
import app.download.toPlayoutItem
import media.scte35.SpliceCommandType
import media.scte35.SpliceEvent
import ads.tracking.CdnRouteInfo
import ads.tracking.SessionTrackingData
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.AdvertisingStrategyProvider
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

internal class SessionAdManagerImpl(
    private val sessionMetadata: SessionMetadata,
    private val addonManager: AddonManager,
    private val coreInjector: DI
) : AdsRepository {
    private val ssaiConfigHolder: PlayerConfiguration2 =
        coreInjector.direct.instance()
    private val advertisingConfiguration: AdvertisingConfiguration =
        coreInjector.direct.instance()
    /**
     * A tagged pair from the injector, passed unchanged as the player dimensions in every set of
     * parameters built by createFreewheelAdData.
     */
    private val defaultRange: Pair<Int, Int> =
        coreInjector.direct.instance(tag = cl.i_2.a(39237))

    /**
     * Appending hashCode() keeps log lines from different instances apart.
     */
    private val logTag: String = cl.i_2.a(39238) + hashCode()

    /**
     * Cue placement positions already counted, so that a repeated position does not advance
     * adCueCount again.
     */
    private val processedAdCueIds = mutableSetOf<Long>()
    /**
     * The mid-roll index sent with the next instream request; it starts at 1 and rises by one for
     * each new placement position.
     */
    private var adCueCount = 1

    @MainThread
    private fun createFreewheelAdData(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
        freewheel: PlaybackConfig.AdCompatibilityParams
    ): PlaybackParams {
        // The encoding profile goes into networkId and the content id into profileId, and each is
        // then passed to its own PlaybackParams field.
        val networkId = freewheel.adCompatibilityEncodingProfile
        val profileId = freewheel.contentId
        // Uses the first endpoint's (CDN) name, or a fixed fallback when there are no endpoints.
        val name = playoutResponse.asset?.endpoints?.firstOrNull()?.name
            ?: cl.i_2.a(39239)
        val range = defaultRange

        return PlaybackParams(
            adCompatibilityEncodingProfile = networkId,
            adServerContentId = profileId,
            cdnName = name,
            playerDimensions = range,
            playbackType = sessionItem.playbackType.toCommonPlaybackType()
        )
    }

    /**
     * With no SSAI provider and an override other than None, the base configuration is returned
     * and the override is not applied. In every other case a non-null override, None included,
     * replaces the strategy provider with one that returns it for every playback type. A null
     * override leaves the base configuration as it is.
     */
    private fun resolveAdvertisingConfiguration(sessionOptions: PlayerConfiguration): AdvertisingConfiguration {
        return if (ssaiConfigHolder.ssaiConfigurationProvider == null
            && sessionOptions.advertisingStrategyOverride != null
            && sessionOptions.advertisingStrategyOverride != AdInsertionMode.None
        ) {
            CvLogger.debug(logTag, message = { "Using default advertising configuration" })
            advertisingConfiguration
        } else {
            sessionOptions.advertisingStrategyOverride?.let { strategy ->
                advertisingConfiguration.copy(strategyProvider = object : AdvertisingStrategyProvider {
                    override fun strategyForType(playbackType: CommonPlaybackType): AdInsertionMode = strategy
                })
            }
                ?: advertisingConfiguration
        }
    }

    /**
     * Delegating to the property reference reads sessionMetadata's current value on each access
     * rather than a copy taken at construction.
     */
    private val metadata: AssetMetadata? by sessionMetadata::assetMetadata

    private val adRequestContext: AdRequestContext? by sessionMetadata::userMetadataAlias

    /**
     * The caller's nonLinearAds list is mutated in place.
     */
    private suspend fun processAdCue(adCue: SpliceEvent, nonLinearAds: MutableList<CreativeGroup>): List<AdBreakData> {
        // The add-ons are told about the cue before any ad request, even if that request later
        // fails.
        addonManager.onAdCueProcessed(adCue = adCue)
        val adBreakList = mutableListOf<AdBreakData>()
        val adBreaks = try {
            addonManager.getInstreamCSAIAds(
                AssetCueData(
                    assetId = adCue.assetId ?: cl.i_2.a(39245),
                    durationInSeconds = adCue.duration.milliseconds.toDouble(DurationUnit.SECONDS)
                        .toString(),
                    midRollAdCount = adCueCount.toString(),
                    podBustersCueData = null
                )
            ) ?: AdBreaks.createEmpty()
        } catch (e: Exception) {
            CvLogger.warn(logTag, throwable = e, message = { "Failed to process ad cue $adCue" })
            AdBreaks.createEmpty()
        }

        nonLinearAds.addAll(adBreaks.nonLinearAds)

        // Pre-roll breaks are dropped, and every remaining break is moved to start at the cue's
        // placement position.
        adBreakList.addAll(
            adBreaks.adBreaks
                .filter { adBreak -> adBreak.positionWithinStream?.type != AdBreakType.PreRoll }
                .map { adBreak ->
                    adBreak.copyWith(
                        startTime = adCue.placementPosition
                    )
                }
        )

        // Each cue start time advances the cue point index only once
        if (!processedAdCueIds.contains(adCue.placementPosition)) {
            processedAdCueIds.add(adCue.placementPosition)
            adCueCount++
        }

        return adBreakList
    }

    /**
     * Maps the cue to a single break locally, without asking the add-ons.
     */
    private fun toAdBreakList(adCue: SpliceEvent): List<AdBreakData> {
        return mutableListOf(
            AdCueMapper.toAdBreak(adCue)
        )
    }

    private fun ProxyConfig.mapToPlayerType(): AdProvider {
        // Only ProxyMode maps to a provider; any other config throws, and the exception message
        // includes the config.
        return when (this) {
            is ProxyConfig.ProxyMode -> AdProvider.RalneTix
            else -> throw IllegalAccessException(cl.i_2.a(39246) + this)
        }
    }

    /**
     * Returns null when the add-ons give no flow, or when the flow completes without a Ready item.
     */
    override suspend fun fetchAds(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
        isPrefetch: Boolean,
        onStartedFetchingAds: () -> Unit
    ): Pair<PlayoutResponse, AdBreaks>? {
        val context: Context = coreInjector.di.direct.instance(tag = cl.i_2.a(39248))
        val clientData by ClientDataDelegate(context, sessionMetadata)

        // Stays null when the response has no freewheel data, so no session parameters are passed
        // on.
        val freewheelParams =
            playoutResponse.thirdPartyData?.freewheel?.let { avRadyConfig ->
                createFreewheelAdData(
                    playoutResponse = playoutResponse,
                    sessionItem = sessionItem,
                    freewheel = avRadyConfig
                )
            }

        // The asset id comes from the request or the download item; any other SessionItem type
        // gets a fixed fallback.
        val s = when (sessionItem) {
            is ContentPlaybackRequest -> sessionItem.contentId
            is DownloadSessionItem -> sessionItem.item.contentId
            else -> cl.i_2.a(39249)
        }

        val flow = addonManager.fetchAds(
            userMetadata = clientData,
            sessionData = freewheelParams,
            assetMetadata = metadata,
            playoutResponse = playoutResponse.toPlayoutContent(playoutResponse.playbackType),
            assetId = s,
            isPrefetch = isPrefetch
        ) ?: return null

        // onStart runs the callback as collection begins, before any item arrives, and firstOrNull
        // stops collecting after the first Ready result. An error from the flow, filter or map is
        // caught below and turned into the original response paired with empty ad breaks.
        return flow
            .onStart { onStartedFetchingAds() }
            .filterIsInstance<AddonManager.AdsFetchProgress.Ready>()
            .map { result -> result.adBreakResponse.toPlayoutAdBreaks(sessionItem) }
            .catch { cause ->
                CvLogger.warn(logTag, throwable = cause, message = { "Failed to fetch ads" })
                emit(playoutResponse to AdBreaks.createEmpty())
            }
            .firstOrNull()
    }

    override fun createAdsSession(playoutResponse: PlayoutResponse, sessionOptions: PlayerConfiguration): AdProvider? {
        // The configured SSAI provider is used only when AdsSessionChecker.check returns false;
        // otherwise it is treated as absent.
        val ssaiProvider: SSAIConfigurationProvider? =
            ssaiConfigHolder.ssaiConfigurationProvider
                .takeIf {
                    !AdsSessionChecker
                        .check(
                            coreInjector = coreInjector,
                            ssaiConfigHolder = ssaiConfigHolder,
                            commonPlaybackType = playoutResponse.playbackType.toCommonPlaybackType(),
                            options = sessionOptions
                        )
                }

        val ralneTixPlayerType: ProxyConfig? = ssaiProvider?.configurationForType(playoutResponse.playbackType.toCommonPlaybackType())
        // Freewheel needs both the user and the asset metadata
        val freewheel = playoutResponse.thirdPartyData?.freewheel?.takeIf {
            // Dropped when either the user metadata or the asset metadata is null.
            !(sessionMetadata.userMetadataAlias == null || sessionMetadata.assetMetadata == null)
        }

        // RalneTix takes precedence over Freewheel when both are available.
        return if (ralneTixPlayerType != null) {
            // Can throw for any ProxyConfig that is not ProxyMode.
            ralneTixPlayerType.mapToPlayerType()
        } else if (freewheel != null) {
            AdProvider.FW
        } else {
            null
        }
    }

    override fun initializeSession(
        sessionItem: SessionItem,
        sessionOptions: PlayerConfiguration,
        clientData: SessionTrackingData?,
        remoteConfigData: CdnRouteInfo
    ) {
        // The session item and options are converted before they reach the add-ons, and the
        // advertising configuration is resolved anew on each call.
        addonManager.initialiseAdvertAddons(
            sessionItem = sessionItem.toPlayoutItem(),
            sessionOptions = sessionOptions.getErrorInfo(),
            userMetadata = clientData,
            advertisingConfiguration = resolveAdvertisingConfiguration(sessionOptions),
            remoteConfigData = remoteConfigData
        )
    }

    override suspend fun fetchVacAds(
        scte35Signal: Pair<Long, String>,
        fetchVACData: Boolean,
        nonLinearAds: MutableList<CreativeGroup>,
    ): List<AdBreakData> {
        val list = mutableListOf<AdBreakData>()
        try {
            // A signal the source cannot turn into a cue returns the empty list.
            val adCue = coreInjector.direct.instance<ScteSignalSource>().parseSignal(scte35Signal) ?: return list

            // Only TIME_SIGNAL cues with a non-negative placement position are processed; all
            // other cues give no breaks.
            if (adCue.messageType != SpliceCommandType.TIME_SIGNAL || adCue.placementPosition < 0) return list

            CvLogger.info(logTag, message = { "Processing SCTE-35 cue $adCue" })

            // When fetchVACData is true, the add-ons are asked for ads and the shared cue counter
            // changes. When it is false, the cue is mapped to one break locally and that state is
            // left alone.
            val adBreaks = when (fetchVACData) {
                true -> processAdCue(adCue, nonLinearAds)
                false -> toAdBreakList(adCue)
            }

            list.addAll(adBreaks)
        } catch (e: ScteParseException) {
            CvLogger.error(logTag, throwable = e, message = { "Failed to parse SCTE-35 signal $scte35Signal" })
        }

        return list
    }
}

/**
 * The playout response that the add-ons' ad data carries, rebuilt for [sessionItem], with its ad
 * breaks.
 */
private fun PlayoutAdData.toPlayoutAdBreaks(sessionItem: SessionItem): Pair<PlayoutResponse, AdBreaks> =
    playoutResponseData.toPlaybackSession(sessionItem) to adBreakDataHolder
