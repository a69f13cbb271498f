/*
 * Runs server-side ad insertion through a RalneTixAdvertService session. initialise records flags
 * from AdsConfiguration and the playback type. loadAds asks the MTServiceProvider for a session
 * and any live preroll breaks, then processPlayoutAsync starts that session and swaps the stream
 * URL for the returned manifest. Player, timeline and non-preroll ad callbacks go to
 * currentSession, while preroll ad events go to the separate livePrerollAds tracker. initialise
 * must run before onError reads the lateinit playbackType, and processPlayoutAsync changes nothing
 * until loadAds has set currentSession.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE")

package com.sky.core.player.sdk.addon.ralneTix

import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdData
import ads3.AdEventListener
import ads3.AdQuartileListener
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.PeriodEvent
import ads3.PlayoutAdData
import ads3.ProxyConfig
import ads3.QuartileEvent
import ads3.ViewPurpose
import ads3.createDefaultInsertionInfo
import ads3.isPreRoll
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AdPlayoutHandler
import com.sky.core.player.addon.common.PlayoutAdsLoader
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.UrlComponents
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2.Companion.orDefault
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession.ModifiedSession
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession.SimpleSession
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.util.JsonConfig
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAdBreakTracker
import com.sky.core.player.sdk.addon.ralneTix.analytics.VmapAnalyticsFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAvail
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixManifestAdResponse
import com.sky.core.player.sdk.addon.ralneTix.provider.MTServiceProvider
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import app.errors.AddonLoadingError
import app.errors.PlayerError
import exceptions.AddonException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.math.abs
import kotlin.time.Duration.Companion.seconds
import ralnetix.toRalneTixAd
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import app.preroll.LivePrerollUtil
import app.preroll.PrerollEligibility
import playback.session.PlaybackParams
import strings.StringDecoder
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import util.xml.toXml
import freewheel.data.VmapAdBreak

/**
 * The proxy endpoint from configuration feeds the session helper, and serviceProvider builds a new
 * playback session on every loadAds call that passes the DAI check.
 */
class RalneTixAddon(val configuration: ProxyConfig.ProxyMode, preferredMediaType : String, injector: DI
,private val serviceProvider: MTServiceProvider) : AddonListener, PlayoutAdsLoader, AdPlayoutHandler, AdQuartileListener, AdEventListener, AddonCallback {
    /**
     * Resolved lazily with a RalneTixConfig holding the proxy endpoint and this addon itself, then
     * handed unchanged to every createPlaybackSession call.
     */
    private val sessionHelper: RalneTixAdvertServiceFactory by injector.instance(arg = RalneTixConfig(configuration.proxyEndpoint, this))
    /**
     * Scope that runs processPlayoutAsync, resolved by tag.
     */
    private val coroutineScope: CoroutineScope by injector.instance(tag = StringDecoder.a(26233))
    /**
     * Bound to the preferred media type and told through onSessionRelease when a session is torn
     * down after a failure or an error.
     */
    private val adInsertionErrorDispatcher: AdInsertionErrorDispatcher by injector.instance(arg =  preferredMediaType)
    private val errorDispatcher: AddonErrorDispatcher by injector.di.instance()
    private val common: AddonConfig by injector.di.instance()
    private val logger: Logger2 by injector.di.instance(arg = StringDecoder.a(26234))
    /**
     * Resolved eagerly with instanceOrNull, so it may be null, and the weak referent may also be
     * gone; reportSessionError then skips the callback and still sends the dispatcher error.
     */
    private var addonCallbackRef: WeakReference<out AddonCallbacks>? = injector.direct.instanceOrNull()
    private val analytics: VmapAnalyticsFactory by injector.di.instance()

    /**
     * This and the next two flags stay false until initialise sets them, and are passed into
     * createPlaybackSession; useManifestFlag also goes to analytics.createSession for preroll
     * tracking.
     */
    private var useVodPrerolls = false
    private var useLiveMidrolls = false
    private var useManifestFlag = false

    /**
     * The live ad session; null before loadAds, after any failure or release, and whenever the
     * provider returns no advert service, so every forward below is a safe call that does nothing
     * then.
     */
    private var currentSession: RalneTixAdvertService? = null

    /**
     * Wall-clock millis of the last tracking refresh; null counts as 0, so the first
     * onSeekableRangeChanged always refreshes.
     */
    private var lastProgressTime: Long? = null
    /**
     * Kept from initialise so loadAds can test live preroll and preroll eligibility.
     */
    private var sessionOptions : AdsConfiguration? =null

    /**
     * Tracks the live preroll ad breaks, which are handled separately from the current session.
     */
    private var livePrerollAds: RalneTixAdBreakTracker? = null

    private fun noOp() = Unit

    /**
     * Ends the session with the given flag, then clears it so later callbacks become no-ops;
     * livePrerollAds and the insertion dispatcher are left untouched.
     */
    private fun releaseSession(endedInError: Boolean = false) {
        currentSession?.endSession(endedInError)
        currentSession = null
    }

    /**
     * Only NetworkException is reported to the app; every failure ends the session in error and
     * notifies the insertion dispatcher.
     */
    private fun onSessionFailed(error: Throwable) {
        if (error is NetworkException) {
            reportSessionError()
        }

        currentSession?.endSession(true)
        currentSession = null
        adInsertionErrorDispatcher.onSessionRelease()
    }

    /**
     * Reports a failed media session to the addon callbacks and the addon error dispatcher.
     */
    private fun reportSessionError() {
        // The same text is used for the callback and the dispatched AddonLoadingError.
        val failureText = StringDecoder.a(26235)
        addonCallbackRef?.get()?.onPlayoutError(failureText, StringDecoder.a(26236))
        errorDispatcher.sendAddonError(AddonLoadingError(failureText,
            AddonException(StringDecoder.a(26237), StringDecoder.a(26238))))
    }

    /**
     * Copies the field into a local so the null check smart-casts and the rest of the coroutine
     * works on one session even if the field changes meanwhile.
     */
    override fun processPlayoutAsync(playoutResponseData: CommonPlayoutResponseData): Deferred<CommonPlayoutResponseData> = coroutineScope.async {

        val manifestAdUrl = playoutResponseData.session.adsUrl
        val currentSession = currentSession

        // Without an ads URL or a session from loadAds the response is returned unchanged.
        if (manifestAdUrl == null || currentSession == null) {
            return@async playoutResponseData
        }

        when(val session = playoutResponseData.session) {
            is ModifiedSession -> {
                var modifiedResponse = playoutResponseData
                // checkNotNull turns a null manifest URL into an IllegalStateException, so it
                // reaches onFailure along with any exception from startSession.
                runCatching {
                    checkNotNull(currentSession.startSession(manifestAdUrl))
                }.onSuccess { manifestUrl ->
                    val previousUrlComponents = UrlComponents(session.originalSession.streamUrl)
                    val newStreamUrl = previousUrlComponents.queryPrefix?.let {
                        UrlComponents(manifestUrl).appendQuery(it)
                    }?.url ?: manifestUrl

                    // The response is mutated in place; modifiedResponse always ends up as the
                    // same object, carrying either the modified or the restored session.
                    playoutResponseData.session = session.toModified(newStreamUrl, manifestAdUrl)
                    modifiedResponse = playoutResponseData
                }.onFailure { throwable ->
                    // revert to original playout response data
                    playoutResponseData.session = session.originalSession
                    // Restoring the original session lets playback go on without ads, and
                    // onSessionFailed then clears currentSession.
                    modifiedResponse = playoutResponseData
                    onSessionFailed(throwable)
                }
                modifiedResponse
            }
            is SimpleSession -> playoutResponseData // not supported
        }
    }

    /**
     * Builds a new session and returns the response together with any live preroll breaks, which
     * are the only ads returned here.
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
        audioCodec: String,
    ): PlayoutAdData {

        // With no DAI enabled no session is created and currentSession is left as it was.
        if(!playoutResponse.adInstructions.orDefault().anyDaiEnabled) {
            logger.info(playoutResponse.adInstructions.orDefault().toString() + StringDecoder.a(26244))
            return PlayoutAdData(playoutResponse, AdBreaks.createEmpty())
        }

        try{

            // An IllegalStateException thrown here is logged below and loading carries on with
            // whatever preroll tracker is already held.
            val newSession = serviceProvider.createPlaybackSession(
                userMetadata,
                sessionData,
                assetMetadata,
                playoutResponse,
                useVodPrerolls,
                useLiveMidrolls,
                useManifestFlag,
                isPrefetch,
                LivePrerollUtil.isLivePreroll(sessionOptions, playoutResponse),
                PrerollEligibility.isEligible(sessionOptions, playoutResponse),
                sessionHelper,
                selectedAudio,
                selectedSubtitle,
                territory,
                usesManifestManipulator,
                audioCodec
            )

            // Non-null preroll breaks replace the tracker through onLivePreroll before the ad list
            // is built below.
            val livePrerollAdBreaks = LivePrerollUtil.loadAvails(newSession?.livePreroll, common.deviceType, logger)
            if (livePrerollAdBreaks != null) {
                onLivePreroll(livePrerollAdBreaks)
            }
            // A null session or advert service sets currentSession to null, so processPlayoutAsync
            // will then leave the response unchanged.
            currentSession = newSession?.advertService
            // Only when both an advert service and a bootstrap URL exist is the session rewritten,
            // with the bootstrap URL in the slot processPlayoutAsync later reads back as adsUrl.
            if (newSession?.advertService != null && newSession.bootstrapUrl != null) {
                playoutResponse.session = playoutResponse.session.toModified(
                    playoutResponse.session.streamUrl,
                    newSession.bootstrapUrl
                )
            }
        }catch(e:IllegalStateException){
            logger.warning(e.message ?: StringDecoder.a(26245))
        }
        // Preroll breaks are converted with default insertion info; a missing or empty tracker
        // gives an empty list, and a tracker left from an earlier load is reused.
        val ads = livePrerollAds?.adBreaks?.takeIf { it.isNotEmpty() }?.map { it.toAdBreak(
            createDefaultInsertionInfo()
        ) } ?: kotlin.collections.emptyList()
      return PlayoutAdData(playoutResponse, AdBreaks(ads, emptyList(), emptyList()))
    }

    /**
     * Returns no ads; ads come only through loadAds and setManifestAds.
     */
    override suspend fun fetchAds(videoAdsConfiguration: VideoAdsConfigurationResponse): AdBreaks = AdBreaks.createEmpty()

    /**
     * Replaces any earlier tracker.
     */
    override fun onLivePreroll(livePreroll: List<VmapAdBreak>) {
        livePrerollAds = analytics.createSession(livePreroll, useManifestFlag)
    }

    /**
     * A CDN switch is handled exactly like a session error.
     */
    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: PlayerError) {
        onSessionErrored()
    }

    /**
     * Ends the session in error and notifies the dispatcher; live preroll tracking is kept.
     */
    override fun onSessionErrored() {
        releaseSession(true)
        adInsertionErrorDispatcher.onSessionRelease()
    }

    override fun name(): String = StringDecoder.a(26253)

    override fun sessionWillStart(assetMetadata: AssetMetadata?) { noOp() }
    override fun sessionWillEnd() { noOp() }

    override fun skipCurrentAdBreak() { noOp() }

    override fun shouldSessionEnd(): Boolean = true

    override fun onSSAISessionReleased() {
    }

    /**
     * Unlike onSessionEndAfterContentFinished, keeps livePrerollAds.
     */
    override fun onSessionKilled() {
        releaseSession()
    }

    override fun onSessionEndAfterContentFinished() {
        releaseSession()
        livePrerollAds = null
    }

    /**
     * The session hears of the retry before it is ended in error; the preroll tracker is also
     * dropped, but the insertion dispatcher is not told, unlike onSessionErrored.
     */
    override fun sessionWillRetry(error: PlayerError) {
        currentSession?.sessionWillRetry(error)

        currentSession?.endSession(true)
        currentSession = null

        livePrerollAds = null
    }

    /**
     * Each event's JSON is decoded and its first identifier of the required ad type used; a decode
     * error, or first finding no match, throws and drops the whole batch.
     */
    override fun setManifestAds(manifestAds: List<PeriodEvent>) {
        val ads = manifestAds.map { manifestAd ->
            val response = JsonConfig.json.decodeFromString<RalneTixManifestAdResponse>(manifestAd.eventData)
            val ad = response.identifiers.first { it.adType == StringDecoder.a(26282) }
            // Millisecond timings become seconds, so startTimeMs 90500 gives 90.5.
            ad.toRalneTixAd(manifestAd.startTimeMs / 1000.0, manifestAd.durationMs / 1000.0)
        }

        // group the ads into avails by the leading part of their ad id
        val avails = ArrayList<RalneTixAvail>()
        // Ads are keyed by the first piece of their id split by the pattern; a null key becomes
        // the text "null". For ads starting at 30.0 and 45.0, each 15 seconds long, the avail has
        // duration 30.0 and start 30.0, written as PT30S.
        ads.groupBy { Regex(StringDecoder.a(26284)).split(it.adId, 0).getOrNull(0) }
            .forEach { (availId, availAds) ->
                avails.add(
                    RalneTixAvail(
                        ads = availAds,
                        adBreakTrackingEvents = emptyList(),
                        nonLinearAdsList = emptyList(),
                        availId = availId.toString(),
                        durationInSeconds = availAds.sumOf { it.durationInSeconds },
                        duration = StringDecoder.a(26285),
                        startTime = availAds.minOf { it.startTimeInSeconds }.seconds.toIsoString(),
                        startTimeInSeconds = availAds.minOf { it.startTimeInSeconds }
                    )
                )
            }
        // With no current session the built avails are dropped.
        currentSession?.onAvails(avails)
    }

    /**
     * abs keeps the throttle working if the clock moves backwards. With a refresh at t, a call at
     * t+3999 is skipped and one at t+4000 refreshes and becomes the new mark.
     */
    override fun onSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        val currentTime = Date().time
        // refresh the tracking at most once every four seconds
        if (abs(currentTime - (lastProgressTime ?: 0L)) >= 4000) {
            lastProgressTime = currentTime

            currentSession?.refreshTracking(rangeInMilliseconds)
        }
    }

    // region StreamEventHandler

    override fun onError(error: Throwable) {
        // For VOD the fixed session error is sent and the thrown error is not passed on; other
        // types wrap the error itself.
        if (playbackType.isVod()) {
            reportSessionError()
        } else {
            errorDispatcher.sendAddonError(AddonLoadingError(StringDecoder.a(26248), error))
        }
    }
    // end region stream event handler

    // region ad event specific

    override fun onAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {
        // Preroll quartiles go to the preroll tracker; all other breaks go to the main session.
        if (!adBreak.isPreRoll()) {
            currentSession?.onAdQuartileReached(quartile, adData, adBreak)

        } else {
            livePrerollAds?.onAdQuartileReached(quartile,adData,adBreak)
        }
    }

    // end region ad event specific

    private lateinit var playbackType: CommonPlaybackType

    /**
     * Stores playbackType for onError and copies the three flags; each flag is false when
     * sessionOptions is null.
     */
    override fun initialise(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ): Boolean {

        playbackType = sessionItem.assetType
        useVodPrerolls = sessionOptions?.isAdsOnPauseEnabled ?: false
        useLiveMidrolls = sessionOptions?.isInfiniteDvrWindow ?: false

        useManifestFlag = sessionOptions?.disableMTPreInit ?: false
        this.sessionOptions = sessionOptions

         // Returns false for Download assets and true for all other asset types.
         return sessionItem.assetType != CommonPlaybackType.Download
    }

    override fun updateAssetMetadata(metadata: AssetMetadata?) {

    }

    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> = emptyList()
    override fun getSSAIAdverts(): List<AdBreakData> = emptyList()
    override fun getExpectedTimedID3Tags(): List<String> = emptyList()

    override fun onTextTrackChanged(track: TrackMetadata?) { noOp() }
    override fun onPositionDiscontinuity(periodId: String?) { noOp() }
    /**
     * These three are not overrides and do nothing.
     */
    fun onPlayheadUpdate(playheadPosition: Long) { noOp() }
    fun onPlayheadSeek(seekPosition: Long) { noOp() }
    fun onTimelineUpdate(position: Long) {}
    override fun onBookmarkSet(position: Long?) { noOp() }
    override fun onEndOfEventMarkerReceived(markerPosition: Long) {}
    /**
     * Position updates reach the session on every call, with no throttling.
     */
    override fun onCurrentTimeChanged(currentTimeInMillis: Long) {currentSession?.updatePosition(currentTimeInMillis) }
    override fun onCompanionAdQuartileReached(quartile: QuartileEvent, companionAdData: CompanionAd, companionAdBreakData: CompanionAdBreakData) {
        currentSession?.onCompanionAdQuartileReached(quartile, companionAdData, companionAdBreakData)
    }
    override fun onNonLinearAdStarted(nonLinearAdData: CreativeGroup) {
        currentSession?.onNonLinearAdStart(nonLinearAdData)
    }
    override fun onNonLinearAdEnded(nonLinearAdData: CreativeGroup) {
        currentSession?.onNonLinearAdEnd(nonLinearAdData)
    }
    /**
     * A shown non-linear ad is reported to the session as progress.
     */
    override fun onNonLinearAdShown(nonLinearAdData: CreativeGroup) {
        currentSession?.onNonLinearAdProgress(nonLinearAdData)
    }

    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        currentSession?.onCompanionAdBreakStart(companionAdBreakData)
    }
    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        currentSession?.onCompanionAdBreakEnd(companionAdBreakData)
    }
    /**
     * A shown companion break is reported to the session as progress.
     */
    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        currentSession?.onCompanionAdBreakProgress(companionAdBreakData)
    }

    override fun frameRateChanged(newFrameRate: Float) {

    }

    override fun bitrateChanged(bitrate: Int) {}

    override fun onDroppedFrames(droppedFrames: Int) {}

    override fun videoSizeChanged(width: Int, height: Int) {}

    override fun userInputWaitStarted() {}

    override fun userInputWaitEnded() {}

    /**
     * Returns the error unchanged.
     */
    override fun nativePlayerDidError(error: PlayerError): PlayerError = error

    override fun nativePlayerDidSeek(position: Long) {}

    override fun nativePlayerIsBuffering() {}

    override fun nativePlayerVolumeDidChange(volume: Float) {}

    override fun nativePlayerWillPause() {}

    override fun nativePlayerWillPlay() {}

    override fun nativePlayerWillSeek(position: Long) {}

    override fun nativePlayerWillSetAudioTrack() {}

    override fun nativePlayerWillStop() {}

    // region AdBreakEventListener
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // Only preroll ad starts are tracked here; other breaks get quartile events through
        // onAdQuartileReached.
        if (adBreak.isPreRoll()) {
            livePrerollAds?.onAdStarted(adData, adBreak)
        }
    }
    /**
     * Unlike the other ad events, position updates go to the preroll tracker for every break type.
     */
    override fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {
        livePrerollAds?.onAdPositionUpdate(adPosition, adBreakPosition, adData, adBreak)
    }
    override fun onAdBreakStarted(adBreak: AdBreakData) {
       if (adBreak.isPreRoll()) {
            livePrerollAds?.onAdBreakStarted(adBreak)
        }
    }
    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        if (adBreak.isPreRoll()) {
            livePrerollAds?.onAdEnded(adData, adBreak)
        }
    }
    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        if (adBreak.isPreRoll()) {
            livePrerollAds?.onAdError(error, adData, adBreak)
        }
    }
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        if (adBreak.isPreRoll()) {
            livePrerollAds?.onAdBreakEnded(adBreak)

            // Once the tracker has no breaks left it is dropped, so a later loadAds returns no
            // preroll ads from it.
            if (livePrerollAds?.hasNoAdBreaks() == true) {
                livePrerollAds = null
            }
        }

    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {

        if (adBreak.isPreRoll()) {
            livePrerollAds?.onAdSkipped(adData, adBreak)
        }
    }
    // end region AdBreakEventListener
    companion object {
        private const val isDebugLogging = false
        private const val startTimeMs = 0L

        /**
         * Runs once when the class is initialised, before any instance resolves the StringDecoder
         * lookups used in the field initialisers.
         */
        init {
            // string table setup for this class
            StringDecoder.a(RalneTixAddon::class.java, 780)
        }
    }
}
