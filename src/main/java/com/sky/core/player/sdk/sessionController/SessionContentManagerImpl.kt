/*
 * Turns a playback request into a ready-to-play response. It asks an injected OVP session handler
 * to start a session, then post-processes what comes back. On success the response may have its
 * CDN endpoints reordered, then every endpoint URL and the stream URL are rewritten, and, unless
 * the buffer policy is DEFAULT, a timeshift window is chosen by playback type. On failure,
 * PIN-related service errors become a PinRequired outcome, and other errors go to the caller or to
 * the shared onOvpError handler. The current PlayerConfiguration is mutable state read at delivery
 * time, so replacing it also affects responses still in flight.
 */
package com.sky.core.player.sdk.sessionController

import android.net.Uri
import app.download.PlaybackConfig
import app.download.PlayoutResponse
import app.error.ServiceException
import com.sky.core.player.addon.common.StreamSpec
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.PinOvpError
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.ovpService.OvpSessionHandler
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.UrlOptions
import com.sky.core.player.sdk.util.UrlUtil
import com.sky.core.player.sdk.util.buildPlayerOptions
import com.sky.core.player.sdk.util.moveFirstMatchToEnd
import com.sky.core.player.sdk.util.prepareSession
import org.kodein.di.DI
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * onOvpError receives the service errors that are not turned into an outcome, both from session
 * loading and from stream position updates.
 */
class SessionContentManagerImpl(
    private var sessionOptions: PlayerConfiguration,
    private val sessionMetadata: SessionMetadata,
    private val onOvpError: (ServiceException) -> Unit,
    coreInjector: DI,
    private val capabilities: HardwareCapabilities,
) : SessionController4 {

    /**
     * These dependencies are resolved lazily from the DI container on first access, so a missing
     * binding fails at that access rather than at construction.
     */
    private val ovpService by coreInjector.instance<OvpSessionHandler>()
    private val prefetchScheduler by coreInjector.instance<ThreadScope>()
    private val urlResolver by coreInjector.instance<UrlUtil>()
    /**
     * This is a factory rather than a single instance: each call wraps the given Uri.Builder in a
     * fresh UrlOptions, and it is used only inside resolveUrl.
     */
    private val uriBuilderConfigurer by coreInjector.factory<Uri.Builder, UrlOptions>()

    /**
     * Only requestPrefetch reads this; when it is null, no listener is notified.
     */
    private var listener: SessionEventListener? = null
    
    override fun updateSessionOptions(newSessionOptions: PlayerConfiguration) {
        // deliverPlayoutResponse and resolveUrl read this again, so a change also applies to a
        // load whose response has not yet arrived.
        sessionOptions = newSessionOptions
    }
    
    override fun setSessionItem(sessionItem: SessionItem) {
        ovpService.registerSession(sessionItem)
    }
    
    override fun loadSession(
        sessionItem: SessionItem,
        pinAttempts: Int,
        journeyContext: PlaybackTrigger?,
        isPrefetchEnabled: Boolean,
        cdnName: String?,
        onOutcome: (SessionOutcome) -> Unit,
    ) {
        // The callback sends a response into deliverPlayoutResponse and any error into
        // reportPlayoutError; pinAttempts is only passed through so that a PIN outcome can carry
        // it back.
        ovpService.startSession(
            sessionItem = sessionItem,
            sessionOptions = sessionOptions,
            sessionMetadata = sessionMetadata,
            journeyContext = journeyContext,
            isPrefetch = isPrefetchEnabled,
            completable = SingleShotCallback(
                onSuccess = { response ->
                    deliverPlayoutResponse(sessionItem, cdnName, onOutcome, response)
                },
                onError = { error ->
                    reportPlayoutError(sessionItem, onOutcome, pinAttempts, error)
                }
            )
        )
    }

    override fun startPlayback(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Int,
        onError: (ServiceException) -> Unit
    ) {
        // Success is ignored; an error is reported twice, first to the caller's onError and then
        // to the constructor's onOvpError.
        ovpService.updateStreamPosition(
            sessionItem = sessionItem,
            sessionMetadata = sessionMetadata,
            streamPosition = streamPosition,
            callback = SingleShotCallback(
                onSuccess = {
                    // do nothing
                },
                onError = { error ->
                    onError.invoke(error)
                    onOvpError.invoke(error)
                }
            )
        )
    }

    /**
     * Nothing is stored: each read recomputes the value from the hardware capability check in
     * resolveProfile.
     */
    override val sessionId: String
        get() = resolveProfile()

    override fun setSessionListener(sessionListener: SessionEventListener?) {
        listener = sessionListener
    }

    // region Playout delivery
    private fun deliverPlayoutResponse(
        sessionItem: SessionItem,
        cdnName: String?,
        onOutcome: (SessionOutcome) -> Unit,
        playoutResponse: PlayoutResponse
    ) {
        // The order matters: CDN selection may replace the session with a new ActiveSession, which
        // rewritePlayoutUrls then resolves, and timeshift is applied to the already rewritten
        // URLs.
        requestPrefetch(sessionItem)
        if (cdnName != null) {
            applyCdnSelection(playoutResponse, cdnName)
        }

        val processedResponse = rewritePlayoutUrls(playoutResponse)
        // Timeshift is skipped for BufferPolicy.DEFAULT, so in the helpers below any policy that
        // is not INFINITE falls to their else branch.
        val playoutResponse = if (sessionOptions.getPlayerSettings() != BufferPolicy.DEFAULT) {
            applyTimeshiftForType(sessionItem, processedResponse)
        } else {
            processedResponse
        }
        onOutcome.invoke(SessionOutcome.Success(playoutResponse))
    }

    private fun reportPlayoutError(
        sessionItem: SessionItem,
        onOutcome: (SessionOutcome) -> Unit,
        pinAttempts: Int,
        error: Exception
    ) {
        if (error is ServiceException) {
            // Only three PIN codes count here. For example, a ServiceException whose status maps
            // to OVP_00020 on a ContentPlaybackRequest yields PinRequired, while the same error on
            // another SessionItem type goes to onOvpError and onOutcome is never called.
            val pinOvpError = PinOvpError.fromName(error.statusCode)
            val isPinError = pinOvpError == PinOvpError.OVP_00019 ||
                    pinOvpError == PinOvpError.OVP_00020 ||
                    pinOvpError == PinOvpError.OVP_00101

            if (isPinError) {
                (sessionItem as? ContentPlaybackRequest)?.let {
                    val outcome = SessionOutcome.PinRequired(pinOvpError, pinAttempts)
                    onOutcome.invoke(outcome)
                } ?: onOvpError.invoke(error)
            } else {
                onOvpError.invoke(error)
            }
        } else {
            // Only exceptions that are not ServiceException reach onOutcome, as a Failure.
            onOutcome.invoke(
                SessionOutcome.Failure(error)
            )
        }
    }
    // endregion

    // region URL resolution

    private fun rewritePlayoutUrls(playoutResponse: PlayoutResponse): PlayoutResponse {
        // Each endpoint is copied with a resolved URL and the whole list is replaced; an absent or
        // empty list is left as it is.
        if (playoutResponse.asset?.endpoints?.isNotEmpty() == true) {
            val resolvedEndpoints = ArrayList<PlaybackConfig.Endpoint>()
            playoutResponse.asset?.endpoints?.forEach { endpoint ->
                resolvedEndpoints.add(
                    endpoint.copy(
                        url = resolveUrl(endpoint.url, playoutResponse.playbackType)
                    )
                )
            }
            playoutResponse.asset?.endpoints = resolvedEndpoints
        }

        // The session must already be an ActiveSession; any other StreamSession subtype makes this
        // cast throw ClassCastException.
        val activeSession = playoutResponse.session as PlaybackConfig.StreamSession.ActiveSession
        playoutResponse.session = activeSession.copy(
            streamUrl = resolveUrl(playoutResponse.session.streamUrl, playoutResponse.playbackType)
        )

        return playoutResponse
    }

    private fun applyTimeshiftForType(
        sessionItem: SessionItem,
        playoutResponse: PlayoutResponse
    ): PlayoutResponse {

        // The when is exhaustive over PlaybackType: only Linear and SingleLiveEvent get a new
        // window, and every other type is returned unchanged.
        return when (playoutResponse.playbackType) {
            PlaybackType.VOD,
            PlaybackType.FullEventReplay,
            PlaybackType.Download,
            PlaybackType.Clip,
            PlaybackType.Preview -> playoutResponse
            PlaybackType.Linear -> applyLinearTimeshift(playoutResponse, sessionItem)
            PlaybackType.SingleLiveEvent -> applySingleLiveEventTimeshift(playoutResponse, sessionItem)
        }
    }

    private fun applyLinearTimeshift(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
    ): PlayoutResponse {
        // For example, timeshift enabled with INFINITE gives TwoMinutes, enabled with any other
        // non-DEFAULT policy gives TwoHours, disabled gives TwoHours, and any other StreamSpec
        // leaves the response unchanged.
        return when (playoutResponse.buildPlayerOptions()) {
            is StreamSpec.TimeshiftEnabled -> when (sessionOptions.getPlayerSettings()) {
                BufferPolicy.INFINITE -> playoutResponse.prepareSession(
                    StreamSpec.WindowDuration.TwoMinutes,
                    sessionItem = sessionItem
                )

                else -> playoutResponse.prepareSession(
                    StreamSpec.WindowDuration.TwoHours,
                    sessionItem = sessionItem
                )
            }

            is StreamSpec.TimeshiftDisabled -> playoutResponse.prepareSession(
                StreamSpec.WindowDuration.TwoHours,
                sessionItem = sessionItem
            )

            else -> playoutResponse
        }
    }

    private fun applySingleLiveEventTimeshift(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
    ): PlayoutResponse {
        // The rules match applyLinearTimeshift, except that the enabled, non-INFINITE case uses
        // FourHours instead of TwoHours.
        return when (playoutResponse.buildPlayerOptions()) {
            is StreamSpec.TimeshiftEnabled -> when (sessionOptions.getPlayerSettings()) {
                BufferPolicy.INFINITE -> playoutResponse.prepareSession(
                    StreamSpec.WindowDuration.TwoMinutes,
                    sessionItem = sessionItem
                )

                else -> playoutResponse.prepareSession(
                    StreamSpec.WindowDuration.FourHours,
                    sessionItem = sessionItem
                )
            }

            is StreamSpec.TimeshiftDisabled -> playoutResponse.prepareSession(
                StreamSpec.WindowDuration.TwoHours,
                sessionItem = sessionItem
            )

            else -> playoutResponse
        }
    }

    private fun requestPrefetch(sessionItem: SessionItem) {
        // This runs through the ThreadScope; the listener is told playback stopped only when the
        // item is a ContentPlaybackRequest carrying a PIN.
        prefetchScheduler.runWithThreadCheck(true) {
            val request = sessionItem as? ContentPlaybackRequest
            if (request?.pin != null) {
                listener?.onPlaybackStopped()
            }
        }
    }

    private fun resolveProfile(): String {
        // One of two fixed values is returned, chosen only by the hardware capability check.
        return if (capabilities.supportsDolbyDigitalPlus()) {
            cl.i_2.a(38845)
        } else {
            cl.i_2.a(38846)
        }
    }

    private fun applyCdnSelection(
        playoutResponse: PlayoutResponse,
        cdnName: String
    ) {
        // Endpoints are reordered with moveFirstMatchToEnd by matching each name against cdnName;
        // the list is replaced only when that call returns non-null.
        playoutResponse.asset?.endpoints
            ?.moveFirstMatchToEnd { it.name == cdnName }
            ?.let {
                playoutResponse.asset?.endpoints = it
            }

        // The session is then rebuilt from whichever endpoint is now first, taking its url and
        // adsUrl; with no endpoints the existing session stays.
        playoutResponse.asset?.endpoints
            ?.firstOrNull()
            ?.let { endpoint ->
                playoutResponse.session = PlaybackConfig.StreamSession.ActiveSession(
                    streamUrl = endpoint.url,
                    adsUrl = endpoint.adsUrl
                )
            }
    }

    private fun resolveUrl(url: String, assetType: PlaybackType): String {
        // The block configures the Uri.Builder receiver. The live options, including the audio
        // codec from resolveProfile, are added only for live sessions that are not downloads;
        // otherwise the block changes nothing.
        val endpoint = urlResolver.buildUrl(url, sessionOptions.originalManifestUrlQueryParams) {
            if (assetType != PlaybackType.Download && sessionOptions.isLive()) {
                uriBuilderConfigurer.invoke(this)
                    .enableLowLatency()
                    .enableSecureMode()
                    .enableOfflineMode()
                    .setAudioCodecs(setOf(resolveProfile()))
            }
        }
        return endpoint
    }
    // endregion
}
