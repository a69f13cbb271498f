/*
 * Runs one ad-tracking session per playback. startSession fetches a bootstrap, keeps its tracking
 * URL, reports live preroll breaks and returns the URL to play. An analytics session is built from
 * the tracking URL during startSession unless pre-init is disabled, or else on the first onAvails.
 * Player and quartile callbacks are forwarded to that session and do nothing while none exists.
 * endSession releases the session and clears the URL.
 */
package com.sky.core.player.sdk.addon.ralneTix

import ads3.AdBreakData
import ads3.AdData
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ManifestSource
import ads3.QuartileEvent
import app.ads.RequestConfig
import app.errors.PlayerError
import app.preroll.LivePrerollUtil
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.UrlComponents
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAnalyticsSession
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionListener
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAvail
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import strings.StringDecoder

internal class RalneTixAdvertServiceImpl(
    private val bootstrapParams: RequestConfig,
    private val proxyEndpoint: String,
    private val networkService: RalneTixService,
    private val analyticsSessionFactory: RalneTixSessionFactory,
    private val analyticsSessionListener: RalneTixSessionListener,
    private val adsOnPauseEnabled: Boolean,
    private val frameAdsEnabled: Boolean,
    private val infiniteDvrWindow: Boolean,
    private val disablePreInit: Boolean,
    private val scope: CoroutineScope,
    private val deviceContext: AddonConfig,
    private val logger: Logger2,
) : RalneTixAdvertService {
    /**
     * Null until createSession runs with a URL and again after endSession, and every forwarder
     * uses a safe call, so events arriving with no session are dropped.
     */
    private var session: RalneTixAnalyticsSession? = null
    /**
     * Set to the bootstrap's trackingUrl by startSession and cleared by endSession; while it is
     * null, createSession leaves session untouched.
     */
    private var manifestUrl: String? = null

    /**
     * Builds a session from manifestUrl and the feature flags and attaches the shared listener,
     * overwriting any session already held.
     */
    private fun createSession() {
        manifestUrl?.let {
            session = analyticsSessionFactory.createSession(
                it,
                adsOnPauseEnabled,
                frameAdsEnabled,
                infiniteDvrWindow,
                disablePreInit
            ).also {
                it.addListener(analyticsSessionListener)
            }
        }
    }

    /**
     * Builds a fresh session and suspends on its awaitAvailRange with no range, so startSession
     * does not return until that call finishes.
     */
    private suspend fun requestTrackingResponse() {
        if (manifestUrl != null) {
            createSession()
            session?.awaitAvailRange()
        }
    }

    /**
     * Launched in scope so callers need not suspend; session is read only when the coroutine runs,
     * so one ended in between is skipped, and a null range passes through.
     */
    override fun refreshTracking(rangeInMilliseconds: ClosedRange<Long>?) {
        scope.launch {
            session?.awaitAvailRange(rangeInMilliseconds)
        }
    }


    override fun onAdQuartileReached(
        quartile: QuartileEvent,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        session?.onAdQuartileReached(
            quartile,
            adData,
            adBreak
        )
    }

    override suspend fun startSession(bootstrapUrl: String): String? {
        val bootstrap = networkService.fetchBootstrap(bootstrapUrl, bootstrapParams, disablePreInit)
        manifestUrl = bootstrap.trackingUrl
        // Preroll breaks parsed from the VAM response's live preroll JSON go to the listener
        // before any tracking session exists, and a null result sends nothing.
        LivePrerollUtil.loadAvails(
            bootstrap.vamResponse?.livePrerollJson,
            deviceContext.deviceType,
            logger
        )?.let {
            analyticsSessionListener.notifyAdBreaks(it)
        }
        if (!disablePreInit) {
            requestTrackingResponse()
        }
        // A manifest URL that already has a query string is returned as is. One without a query,
        // such as /live/ch.mpd, becomes the StringDecoder prefix plus proxyEndpoint plus
        // /live/ch.mpd.
        if (UrlComponents(bootstrap.manifestUrl).query != null) {
            bootstrap.manifestUrl.let { return it }
        }
        return "${StringDecoder.decode(26553)}$proxyEndpoint${bootstrap.manifestUrl}"
    }

    /**
     * Removes the listener before releasing the session, and clearing manifestUrl stops onAvails
     * from building another session until startSession runs again. Only an error end notifies the
     * listener.
     */
    override fun endSession(endedInError: Boolean) {
        session?.removeListener(analyticsSessionListener)
        session?.release()
        session = null
        manifestUrl = null
        if (endedInError) {
            analyticsSessionListener.onSessionEnded()
        }
    }

    override fun onNonLinearAdStart(nonLinearAdData: CreativeGroup) {
        session?.startNonLinearAd(nonLinearAdData)
    }

    override fun onCompanionAdBreakStart(companionAdBreakData: CompanionAdBreakData) {
        session?.startCompanionAdBreak(companionAdBreakData)
    }

    override fun updatePosition(positionInMs: Long) {
        session?.updatePlayheadPosition(positionInMs)
    }

    override fun onNonLinearAdProgress(nonLinearAdData: CreativeGroup) {
        session?.endNonLinearAd(nonLinearAdData)
    }

    override fun onCompanionAdBreakProgress(companionAdBreakData: CompanionAdBreakData) {
        session?.endCompanionAdBreak(companionAdBreakData)
    }

    override fun onNonLinearAdEnd(nonLinearAdData: CreativeGroup) {
        session?.onNonLinearAd(nonLinearAdData)
    }

    override fun onCompanionAdBreakEnd(companionAdBreakData: CompanionAdBreakData) {
        session?.onCompanionAdBreak(companionAdBreakData)
    }

    override fun sessionWillRetry(error: PlayerError) {
        session?.sessionWillRetry(error)
    }

    override fun onCompanionAdQuartileReached(
        quartile: QuartileEvent,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ) {
        session?.onCompanionAdQuartileReached(quartile, companionAdData, companionAdBreakData)
    }

    /**
     * Builds the session lazily, which covers the disablePreInit path where startSession skipped
     * it; if manifestUrl is null, no session is made and the avails are dropped.
     */
    override fun onAvails(avails: List<RalneTixAvail>) {
        if (session == null) {
            createSession()
        }
        // Passes the avails with an empty second list, a null third argument and MANIFEST as the
        // source.
        session?.loadAvails(
            avails,
            emptyList(),
            null,
            adsOnPauseEnabled,
            frameAdsEnabled,
            infiniteDvrWindow,
            disablePreInit,
            ManifestSource.MANIFEST
        )
    }
}
