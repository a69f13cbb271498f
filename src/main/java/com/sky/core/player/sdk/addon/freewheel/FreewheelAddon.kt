@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.sky.core.player.sdk.addon.freewheel

import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdData
import ads3.AdEventListener
import ads3.AdQuartileListener
import ads3.AssetCueData
import ads3.CompanionAd
import ads3.CreativeGroup
import ads3.ViewPurpose
import ads3.PlayoutAdData
import ads3.QuartileEvent
import app.errors.AddonLoadingError
import app.errors.PlayerError
import app.errors.StatusException
import app.errors.AdException
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.InstreamCsaiAdsLoader
import com.sky.core.player.addon.common.PlayoutAdsLoader
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.URLEncoder2
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2.Companion.orDefault
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractor
import com.sky.core.player.sdk.addon.freewheel.parser.AdResponseParser
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VamParametersSource
import cl.i_2
import freewheel.data.FreewheelRequestParams
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapNonLinearAdData
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import playback.session.PlaybackParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.instance
import java.lang.ref.WeakReference
import java.util.NoSuchElementException
import com.sky.core.player.sdk.addon.freewheel.service.InteractorArgs
import com.sky.core.player.sdk.addon.videoAdsConfiguration.VideoAdsAddonConfig
import kotlinx.coroutines.Job
import org.kodein.type.TypeReference

/**
 * A commercial insertion manager class backed by the Freewheel service, it provides the ability to add or process ads on
 * a VoD and Live Playout response
 */
class FreewheelAddon(
    private val config: FreewheelConfig?,
    private val bootstrapTimeout: Long,
    private val impressionTimeout: Long,
    private val preferredMediaType: String,
    injector: CommonDi
) : AddonListener,
    PlayoutAdsLoader,
    InstreamCsaiAdsLoader,
    AdEventListener,
    AdQuartileListener {

    /**
     * These `by` delegates resolve on first access. `playerReference` below is resolved at
     * construction.
     */
    private val freewheelService: FreewheelInteractor by injector.di.instance<InteractorArgs, FreewheelInteractor>(
        arg = InteractorArgs(injector.di)
    )
    private val videoAdsConfigService: VamParametersSource by injector.di.instance<VideoAdsAddonConfig, VamParametersSource>(
        arg = VideoAdsAddonConfig(i_2.a(33033), injector.di)
    )
    private val parser: AdResponseParser by injector.di.instance<AdResponseParser>()
    private val coroutineScope: CoroutineScope by injector.di.instance<CoroutineScope>(tag = i_2.a(33034))
    private val urlEncoder: URLEncoder2 by injector.di.instance<URLEncoder2>()
    private val adInsertionErrorDispatcher: AdInsertionErrorDispatcher by injector.di.instance<String, AdInsertionErrorDispatcher>(
        arg = preferredMediaType
    )
    private val addonErrorDispatcher: AddonErrorDispatcher by injector.di.instance<AddonErrorDispatcher>()
    private val logger: Logger2 by injector.di.instance<String, Logger2>(arg = i_2.a(33035))

    var adBreaks: MutableList<VmapAdBreak> = mutableListOf()
    private var nonLinearAds: MutableList<VmapNonLinearAdData> = mutableListOf()
    private var lastError: StatusException? = null
    private var vacConfig: VideoAdsConfigurationResponse? = null
    private lateinit var playbackType: CommonPlaybackType
    private var sessionOptions: AdsConfiguration? = null
    private var nonLinearEnabled: Boolean = false
    private var playerReference: WeakReference<out AddonCallbacks>? =
        injector.direct.instance<WeakReference<out AddonCallbacks>>()

    private fun reportError(ex: Exception) {
        // This reads the lateinit `playbackType`, so `initialiseAddon` must run before any fetch
        // can fail. Otherwise this throws `UninitializedPropertyAccessException`. VoD tells the
        // player and sends a fixed `AdException` in place of `ex`. Other types forward `ex`
        // unchanged.
        if (playbackType.isVod()) {
            // The player is held weakly. Once it has been collected, only the addon error is sent.
            playerReference?.get()
                ?.onPlayoutError(i_2.a(33038), i_2.a(33037))
            addonErrorDispatcher.sendAddonError(
                AddonLoadingError(i_2.a(33037), AdException(AdException.ErrorType.NoAdvertsReturned, i_2.a(33040))))
        } else {
            addonErrorDispatcher.sendAddonError(
                AddonLoadingError(i_2.a(33037), ex)
            )
        }
    }

    /**
     * This always returns null. The `Nothing?` type lets each catch branch above type-check as the
     * null arm of the try expression.
     */
    private fun handleParsingError(e: Exception, message: String): Nothing? {
        logger.error("$message${i_2.a(33041)}$e")
        adInsertionErrorDispatcher.onParsingError(e, message)
        return null
    }

    /**
     * Maps a [QuartileEvent] to its corresponding [TrackingEvent2].
     *
     * @param quartile The playback progress marker (1st, mid, 3rd, or completed).
     * @return The equivalent [TrackingEvent2] used for tracking.
     */
    private fun mapQuartileToEvent(quartile: QuartileEvent): TrackingEvent2 {
        // Any other quartile value is tracked as an impression.
        return when (quartile) {
            QuartileEvent.FIRST_QUARTILE -> TrackingEvent2.FIRST_QUARTILE
            QuartileEvent.MID_POINT -> TrackingEvent2.MID_POINT
            QuartileEvent.THIRD_QUARTILE -> TrackingEvent2.THIRD_QUARTILE
            QuartileEvent.VIEWED_TO_COMPLETION -> TrackingEvent2.COMPLETE
            else -> TrackingEvent2.ADVERT_IMPRESSION
        }
    }

    /**
     * Enhances the current [VideoAdsConfigurationResponse] with asset-specific parameters
     * and global cue data provided in the given [AssetCueData].
     *
     * @param vacConfig The existing video ads configuration to be updated.
     * @param params    The asset-specific data containing ID, duration, and optional cue tags.
     * @return A copy of the [vacConfig] with injected slot and global parameters.
     */
    private fun withCustomParams(vacConfig: VideoAdsConfigurationResponse, params: AssetCueData): VideoAdsConfigurationResponse {
        // Ensure slot parameters are initialized before use
        val config = vacConfig.copy(slotParameters = vacConfig.slotParameters ?: mutableMapOf())

        (config.keyValues as MutableMap<String, String>)[i_2.a(33043)] = params.assetId

        // The pod-buster entry is added only when cue data is present. It overwrites any existing
        // value under the same key.
        params.podBustersCueData?.let { cueTag ->
            (config.globalParameters as MutableMap<String, String>)[cueTag.key] = cueTag.value
        }

        (config.slotParameters as MutableMap<String, VideoAdsConfigurationResponse.SlotParameter>).putAll(
            mapOf(
                i_2.a(33046) to VideoAdsConfigurationResponse.SlotParameter.StringParameter("${i_2.a(33045)}${params.durationInSeconds}"),
                i_2.a(33048) to VideoAdsConfigurationResponse.SlotParameter.StringParameter(i_2.a(33047)),
                i_2.a(33050) to VideoAdsConfigurationResponse.SlotParameter.StringParameter(i_2.a(33049)),
                i_2.a(33052) to VideoAdsConfigurationResponse.SlotParameter.StringParameter(i_2.a(33051)),
                i_2.a(33053) to VideoAdsConfigurationResponse.SlotParameter.StringParameter(params.assetId),
                i_2.a(33054) to VideoAdsConfigurationResponse.SlotParameter.StringParameter(params.assetId),
                i_2.a(33055) to VideoAdsConfigurationResponse.SlotParameter.StringParameter(params.durationInSeconds)
            )
        )
        return config
    }

    private suspend fun getAdBreakDataFromVmap(freewheelRequestParams: FreewheelRequestParams): AdBreaks {
        // The try is an expression. Any caught exception is logged and dispatched, and
        // `handleParsingError` yields null. The elvis then turns that null into two empty lists,
        // so a failed fetch produces empty breaks instead of throwing. `NetworkException` gets its
        // own message; every other failure shares one.
        val (vastAdBreaks, vastNonLinearAdData) = try {
            getParsedResponse(freewheelRequestParams)
        } catch (e: NetworkException) {
            handleParsingError(e, i_2.a(33058))
        } catch (e: NoSuchElementException) {
            handleParsingError(e, i_2.a(33056))
        } catch (e: IllegalArgumentException) {
            handleParsingError(e, i_2.a(33056))
        } catch (e: Exception) {
            handleParsingError(e, i_2.a(33056))
        } ?: Pair(emptyList(), emptyList())

        // `sortedBy` is stable and places a null pod index before all others. Breaks without a
        // position therefore come first, keeping their parsed order.
        val sortedLinearAds = vastAdBreaks
            .sortedBy { it.positionWithinStream?.index }
            .map { it.toAdBreak() }

        // Parsed non-linear ads are dropped unless ads-on-pause was enabled in `initialiseAddon`.
        val nonLinearAds = if (nonLinearEnabled)
            vastNonLinearAdData.map { it.toNonLinearAdModel() }
        else
            emptyList()

        // The third list is always empty. The dispatcher hears about received ad data only when
        // there is at least one break.
        return AdBreaks(sortedLinearAds, nonLinearAds, emptyList()).also { breaks ->
            if (!breaks.isEmpty()) {
                adInsertionErrorDispatcher.onAdDataReceived(breaks.adBreaks)
            }
        }
    }

    /**
     * Finds a registered [VmapAdBreak] matching the given [AdBreakData] by comparing
     * the pod index of their positions within the stream.
     *
     * This method is used to correlate a runtime [AdBreakData] ad event callback
     * with a static [VmapAdBreak] instance previously parsed and stored via [adBreaks].
     *
     * @param adBreak The [AdBreakData] instance received via callback during playback.
     * @return The matching [VmapAdBreak] if found; `null` otherwise.
     */
    private fun findAdBreakData(adBreak: AdBreakData): VmapAdBreak? =
        adBreaks.firstOrNull {
            // `== true` makes a null pod index on either side a non-match. With duplicate pod
            // indexes, the first stored break wins.
            it.positionWithinStream?.index?.equals(adBreak.positionWithinStream?.index) == true
        }

    /**
     * Finds a matching [VastAdData] within a given [AdBreakData] using the [adData] index.
     *
     * This method resolves the corresponding [VmapAdBreak] using [AdBreakData.positionWithinStream],
     * then matches the [AdData.positionWithinAdBreak] to the correct ad.
     *
     * @param adData The [AdData] containing the position within the ad break.
     * @param adBreak The [AdBreakData] identifying the ad break on the stream.
     * @return The matching [VastAdData] or null if not found.
     */
    private fun findAdInBreak(adData: AdData?, adBreak: AdBreakData): VastAdData? {
        val vastBreak = findAdBreakData(adBreak) ?: return null

        return vastBreak.ads?.firstOrNull {
            // A null `adData` or missing position never matches, so the caller gets null.
            it.positionWithinAdBreak?.index?.equals(adData?.positionWithinAdBreak?.index) == true
        }
    }

    /**
     * Finds a matching non-linear ad by comparing identifiers.
     *
     * @param nonLinearAdData The non-linear ad data from the player.
     * @return The stored non-linear ad that matches the ad ID, or `null` if none found.
     */
    private fun findNonLinearAd(nonLinearAdData: CreativeGroup): VmapNonLinearAdData? =
        nonLinearAds.firstOrNull { it.adId == nonLinearAdData.identifier }

    /**
     * Marks all tracking events associated with the given [vastAd] as active.
     *
     * This is used to indicate that the ad has played or been interacted with
     * (e.g., skipped, completed, or errored) and should be treated as viewed.
     *
     * @param vastAd The ad data containing the list of tracking events.
     */
    private fun markTrackingEvents(vastAd: VastAdData) {
        // Every tracking event of the ad is flagged, not just one.
        vastAd.trackingEvents.forEach { it.isActive = true }
    }

    /**
     * Marks tracking events as active if the provided [quartile] indicates full ad completion.
     *
     * This method should be used to determine whether an ad should be considered viewed,
     * based on the ad's playback progress.
     *
     * @param quartile The [QuartileEvent] indicating the playback milestone (e.g., 1st, mid, 3rd, or completed).
     * @param vastAd The ad data whose tracking events may be marked as active.
     */
    private fun markCompletedOnQuartile(quartile: QuartileEvent, vastAd: VastAdData) {
        // Earlier quartiles leave the tracking events inactive.
        if (quartile == QuartileEvent.VIEWED_TO_COMPLETION) {
            markTrackingEvents(vastAd)
        }
    }

    /**
     * Called when an ad reaches a specific quartile.
     * Finds the matching ad and ad break and tracks the quartile with the Freewheel service.
     * Marks the ad as active when the ad is viewed to completion.
     */
    override fun onAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {
        // The callback returns at once. Lookup and tracking run later in the coroutine and match
        // against whatever `adBreaks` holds at that moment.
        coroutineScope.launch {
            val vastAd = findAdInBreak(adData, adBreak) ?: return@launch
            freewheelService.trackAdEvent(
                ad = vastAd,
                trackingType = mapQuartileToEvent(quartile),
                timeout = impressionTimeout
            )
            // This runs only after `trackAdEvent` has returned, and marks events only on
            // completion.
            markCompletedOnQuartile(quartile, vastAd)
        }
    }

    /**
     * Tracking goes out on the plain quartile callback above; the report that follows it has
     * nothing more to send.
     */
    override fun onAdQuartileReported(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) = Unit

    /**
     * Called when an ad break ends.
     * Tracks the BREAK_END event for the given ad break.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        coroutineScope.launch {
            findAdBreakData(adBreak)?.let {vastAbBreak->
                freewheelService.trackAdBreak(
                    adBreak = vastAbBreak,
                    trackingType = TrackingEvent2.BREAK_END,
                    timeout = impressionTimeout
                )
            }
        }
    }

    /**
     * Called when an ad break starts.
     * Tracks the BREAK_START event for the given ad break.
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) {
        // The dispatcher is notified synchronously, even when no stored break matches.
        adInsertionErrorDispatcher.onAdBreakStarted(adBreak)
        coroutineScope.launch {
            findAdBreakData(adBreak)?.let {vastAbBreak->
                freewheelService.trackAdBreak(
                    adBreak = vastAbBreak,
                    trackingType = TrackingEvent2.BREAK_START,
                    timeout = impressionTimeout
                )
            }
        }
    }

    /**
     * Called when an error occurs with an ad.
     * Finds the matching ad, or else the matching ad break, and tracks the error.
     * Marks the ad as active when it is found.
     */
    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        coroutineScope.launch {
            val vastAd = findAdInBreak(adData, adBreak)
            // If the failing ad is unknown or `adData` is null, the error is tracked against the
            // whole break. In that case no ad's events are marked.
            if(vastAd == null){
                findAdBreakData(adBreak)?.let { vastAbBreak ->
                    freewheelService.trackAdBreak(
                        adBreak = vastAbBreak,
                        trackingType = TrackingEvent2.ADVERT_ERROR,
                        timeout = impressionTimeout
                    )
                }
            } else {
                freewheelService.trackAdEvent(
                    ad = vastAd,
                    trackingType = TrackingEvent2.ADVERT_ERROR,
                    timeout = impressionTimeout
                )
                markTrackingEvents(vastAd)
            }
        }
    }

    /**
     * Called when an ad is skipped.
     * Finds the matching ad, tracks the ADVERT_SKIPPED event, and marks the ad as active.
     */
    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        coroutineScope.launch {
            val vastAd = findAdInBreak(adData, adBreak) ?: return@launch
            freewheelService.trackAdEvent(
                ad = vastAd,
                trackingType = TrackingEvent2.ADVERT_SKIPPED,
                timeout = impressionTimeout
            )
            markTrackingEvents(vastAd)
        }
    }

    /**
     * Called when an ad starts playing.
     * Finds the matching ad and tracks the ADVERT_IMPRESSION event.
     */
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // As with break start, the dispatcher hears about the ad even if tracking finds no match.
        adInsertionErrorDispatcher.onAdvertStarted(adData, adBreak)
        coroutineScope.launch {
            findAdInBreak(adData, adBreak)?.let { vastAd ->
                freewheelService.trackAdEvent(
                    ad = vastAd,
                    trackingType = TrackingEvent2.ADVERT_IMPRESSION,
                    timeout = impressionTimeout
                )
            }
        }
    }

    override fun onNonLinearAdEnded(nonLinearAdData: CreativeGroup) {
        coroutineScope.launch {
            // For non-linear ads, "ended" is tracked as `BREAK_END`, "shown" as an impression and
            // "started" as `BREAK_START`.
            findNonLinearAd(nonLinearAdData)?.let { vastAd ->
                freewheelService.trackAdSlot(
                    ad = vastAd,
                    trackingType = TrackingEvent2.BREAK_END,
                    timeout = impressionTimeout
                )
            }
        }
    }

    override fun onNonLinearAdShown(nonLinearAdData: CreativeGroup) {
        coroutineScope.launch {
            findNonLinearAd(nonLinearAdData)?.let { vastAd ->
                freewheelService.trackAdSlot(
                    ad = vastAd,
                    trackingType = TrackingEvent2.ADVERT_IMPRESSION,
                    timeout = impressionTimeout
                )
            }
        }
    }

    override fun onNonLinearAdStarted(nonLinearAdData: CreativeGroup) {
        coroutineScope.launch {
            findNonLinearAd(nonLinearAdData)?.let { vastAd ->
                freewheelService.trackAdSlot(
                    ad = vastAd,
                    trackingType = TrackingEvent2.BREAK_START,
                    timeout = impressionTimeout
                )
            }
        }
    }

    /**
     * Executes a server request using the provided [freewheelRequestParams] to fetch ad data,
     * parses the raw response, and updates internal ad break and non-linear ad lists.
     *
     * @param freewheelRequestParams Parameters required to call the Freewheel service.
     * @return A [Pair] where:
     *   - `first` is a list of parsed [VmapAdBreak] entries
     *   - `second` is a list of parsed [VmapNonLinearAdData] entries
     *
     * @throws Exception Any error raised while fetching or parsing the response, after it has been reported.
     */
    private suspend fun getParsedResponse(freewheelRequestParams: FreewheelRequestParams): Pair<List<VmapAdBreak>, List<VmapNonLinearAdData>> {
        try {
            val response = freewheelService.getAds(freewheelRequestParams)
            val parsed = parser.parseAds(requireNotNull(response), preferredMediaType)
            // Keep a reference of the ad breaks to match from callback
            adBreaks.clear()
            adBreaks.addAll(parsed.first)

            // Keep a reference of the non-linear ads to match from callback
            if (nonLinearEnabled) {
                // Like `adBreaks`, this list is replaced on each fetch, so `findNonLinearAd`
                // matches only entries from the latest response.
                nonLinearAds.clear()
                nonLinearAds.addAll(parsed.second)
            }
            return parsed
        } catch (e: Exception) {
            // Every failure is reported here first and then rethrown. `getAdBreakDataFromVmap`
            // catches it again, logs it and dispatches it as a parsing error, so one failure
            // reaches both dispatchers.
            reportError(e)
            throw e
        }
    }

    private suspend fun getVacConfig(
        userMetadata: SessionTrackingData?,
        sessionData: PlaybackParams?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        isPrefetch: Boolean,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?
    ): VideoAdsConfigurationResponse? {
        // VAC is requested only when both user and session data exist. Otherwise null is returned
        // and `lastError` keeps its previous value. Only `StatusException` is caught; any other
        // exception propagates to `fetchAds`.
        if(userMetadata != null && sessionData != null) {
            try {
                val response = videoAdsConfigService.fetchParameters(
                    userMetadata,
                    sessionData,
                    isPrefetch,
                    false,
                    false,
                    assetMetadata,
                    null,
                    selectedAudio,
                    selectedSubtitle,
                    territory
                )
                // On success, the error is cleared and the config is cached for
                // `getInstreamCSAIAds`.
                lastError = null
                vacConfig = response
                return response
            }catch (e: StatusException){
                // Keep a reference of the exception to throw it from getInstreamCSAIAds
                lastError = e
            }
        }
        return null
    }


    /**
     * Fetches commercial insertion (ad) data for the given playout context.
     * Initializes the correct [FreewheelRequestParams] based on available config or fallback to VAC.
     *
     */
    override suspend fun loadAds(
        userMetadata: SessionTrackingData?,
        sessionData: PlaybackParams?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?,
        usesManifestManipulator: Boolean,
        audioCodec: String
    ): PlayoutAdData {
        // Without any enabled DAI instruction, no request is made and the playout response is
        // returned with empty breaks.
        val hasEnabledDaiInstructions = playoutResponse.adInstructions.orDefault().anyDaiEnabled
        if (!hasEnabledDaiInstructions) return PlayoutAdData(
            playoutResponseData = playoutResponse, adBreakDataHolder = AdBreaks.createEmpty())

        // A supplied `FreewheelConfig` takes priority. VAC is fetched only when `config` is null,
        // so `vacConfig` stays unset in that case.
        val freewheelParams = config?.let { cfg ->
            FreewheelRequestParams(cfg, bootstrapTimeout, playoutResponse, urlEncoder)
        } ?: getVacConfig(
            userMetadata,
            sessionData,
            assetMetadata,
            playoutResponse,
            isPrefetch,
            selectedAudio,
            selectedSubtitle,
            territory
        )?.let { vacConfig ->
            FreewheelRequestParams(vacConfig, bootstrapTimeout, urlEncoder)
        }
        // When neither config nor VAC yields parameters, empty breaks are returned.
        val adBreakData = freewheelParams?.let {
            getAdBreakDataFromVmap(it)
        } ?: AdBreaks.createEmpty()
        return PlayoutAdData(playoutResponseData = playoutResponse, adBreakDataHolder = adBreakData)
    }

    /**
     * Unlike `getInstreamCSAIAds`, this overload does not store `vac` in `vacConfig`.
     */
    override suspend fun fetchAds(vac: VideoAdsConfigurationResponse): AdBreaks =
        getAdBreakDataFromVmap(FreewheelRequestParams(vac, bootstrapTimeout, urlEncoder))

    override suspend fun getInstreamCSAIAds(params: AssetCueData): AdBreaks {
        // The cached config is replaced by its customised copy. A later call therefore builds on
        // the previous call's entries, and the same keys are overwritten.
        vacConfig = vacConfig?.let { withCustomParams(it, params) }
        val adBreakData = vacConfig?.let {
            getAdBreakDataFromVmap(FreewheelRequestParams(it, bootstrapTimeout, urlEncoder))
        } ?: AdBreaks.createEmpty()

        // If there's an error, throw it to the caller here
        val exceptionToThrow = lastError?.let { StatusException(it.message, it.statusCode) }
            .takeUnless { vacConfig != null } // only throw the error when no VAC config is available
        if (exceptionToThrow != null) throw exceptionToThrow
        return adBreakData
    }

    override fun name(): String = i_2.a(33070)

    override fun initialise(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ): Boolean {
        // This must be set before any fetch, because `reportError` reads it.
        playbackType = sessionItem.assetType
        this.sessionOptions = sessionOptions
        // A null `sessionOptions` leaves non-linear ads disabled.
        nonLinearEnabled = sessionOptions?.isAdsOnPauseEnabled ?: false

        // Download and Preview sessions are declined; every other playback type is accepted.
        return when (sessionItem.assetType) {
            CommonPlaybackType.Download, CommonPlaybackType.Preview -> false
            else -> true
        }
    }

    override fun getExpectedTimedID3Tags(): List<String> = emptyList()

    override fun getSSAIAdverts() = emptyList<AdBreakData>()
    override fun onDroppedFrames(frameCount: Int) {}

    override fun nativePlayerWillStop() = Unit

    /**
     * The error is passed through unchanged.
     */
    override fun nativePlayerDidError(error: PlayerError) = error

    override fun nativePlayerWillSetAudioTrack() = Unit

    override fun nativePlayerWillSeek(position: Long) = Unit

    override fun nativePlayerWillPlay() = Unit

    override fun nativePlayerWillPause() = Unit

    override fun nativePlayerVolumeDidChange(changeTo: Float) = Unit

    override fun userInputWaitStarted() = Unit

    override fun userInputWaitEnded() = Unit

    override fun sessionWillEnd() = Unit

    override fun shouldSessionEnd(): Boolean = true

    override fun onSessionKilled() = Unit

    override fun onSessionErrored() = Unit

    override fun onSessionEndAfterContentFinished() = Unit

    override fun bitrateChanged(bitrate: Int) = Unit

    override fun videoSizeChanged(videoWidth: Int, videoHeight: Int) = Unit

    override fun frameRateChanged(frameRate: Float) = Unit

    override fun onEndOfEventMarkerReceived(inmillis: Long) = Unit

    override fun onBookmarkSet(bookmark: Long?) = Unit

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) = Unit

    override fun sessionWillStart(assetMetadata: AssetMetadata?) = Unit

    override fun nativePlayerDidSeek(newPlayerPositionInMilliSeconds: Long) = Unit

    override fun nativePlayerIsBuffering() = Unit

    override fun onPositionDiscontinuity(contentProgress: String?) = Unit

    override fun onSSAISessionReleased() = Unit

    override fun skipCurrentAdBreak() = Unit

    override fun onDurationChanged(durationInMillis: Long) = Unit

    override fun onCurrentTimeChanged(currentTimeInMillis: Long) = Unit

    override fun onLiveEdgeDelta(delta: Long) = Unit

    fun onBufferedTimeChanged(bufferedTimeInMillis: Long) = Unit

    override fun onTextTrackChanged(track: TrackMetadata?) = Unit

    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> = emptyList()

    /**
     * Each TypeReference subclass fixes its generic argument, so the full type survives erasure
     * and can key a Kodein binding.
     */
    class FreewheelParserTypeToken : TypeReference<AdResponseParser>()
    class FreewheelServiceAdapterTypeToken : TypeReference<FreewheelInteractor>()
    class FreewheelServiceClientTypeToken : TypeReference<InteractorArgs>()
    class CoroutineJobTypeToken : TypeReference<Job>()
    class CommonUtilTypeToken : TypeReference<URLEncoder2>()
    class CommonRegistryTypeToken : TypeReference<Logger2>()
    class StringTypeToken : TypeReference<String>()
    class SecondStringTypeToken : TypeReference<String>()
    class VamParametersSourceTypeToken : TypeReference<VamParametersSource>()
    class VideoAdsAddonConfigTypeToken : TypeReference<VideoAdsAddonConfig>()
    class AdInsertionErrorDispatcherTypeToken : TypeReference<AdInsertionErrorDispatcher>()
    class AddonErrorDispatcherTypeToken : TypeReference<AddonErrorDispatcher>()
    /**
     * Every call returns the same captured instance; nothing is recomputed.
     */
    class ValueSupplier<T>(private val value:T) : () ->T{
        override fun invoke(): T {
            return value
        }
    }
    class ObjectSupplier(private val value:Any?) : ()->Any?{
        override fun invoke(): Any? {
            return value
        }
    }

    /**
     * The out projection accepts a weak reference to any AddonCallbacks subtype, and the reference
     * does not keep that object alive.
     */
    class AddonHandleTypeToken: TypeReference<WeakReference<out AddonCallbacks>>()
    class ConstantValueProvider<out T>(private val value: T) :   () -> T{
        override fun invoke(): T {
            return value
        }
    }

    class InstanceValueProvider(private val value: Any?) : () -> Any?{
        override fun invoke(): Any? {
            return value
        }
    }

    // Orders ad breaks by their position.
    class AdBreakPositionComparator<T> : Comparator<T> {
        /**
         * Both arguments are cast to VmapAdBreak, so any other T throws ClassCastException. Equal
         * positions compare as 0, and compareValues sorts null before non-null.
         */
        override fun compare(a: T, b: T): Int {
            return compareValues((a as VmapAdBreak).startTime, (b as VmapAdBreak).startTime)
        }
    }

    companion object{
        @JvmField
        val TAG: String? = null
    }
}
