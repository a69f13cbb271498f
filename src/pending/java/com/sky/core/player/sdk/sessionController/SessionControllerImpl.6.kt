package com.sky.core.player.sdk.sessionController

import ads3.AdBreakData
import ads3.CreativeGroup
import ads3.ManifestSource
import app.error.PlayerException
import playout.Playout
import app.download.PlayoutResponse
import timing.TimeWindow
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.PinCallbacks
import com.sky.core.player.sdk.data.PinErrorInfo
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.trackselection.CapSelectorListener
import com.sky.core.player.sdk.trackselection.InternalQualityCapType
import com.sky.core.player.sdk.trackselection.QualityCap
import com.sky.core.player.sdk.trackselection.QualityCapConfiguration
import com.sky.core.player.sdk.trackselection.TrackSelectionController
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.ThreadScope
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import java.util.Date
import kotlin.math.max

class SessionControllerImpl(
    initialSession: SessionItem,
    private val defaultOptions: PlayerConfiguration,
    private val di: DI,
    cueManager: CvCueManager,
) : SessionController2, PlayerEventListener, BufferingTimer.Listener, AddonCallbacks, CvCueManager by cueManager {

    private var isActive = false

    private var initialPosition: Long? = null

    private var isStarted = false

    private var selectedAudioTrack: AudioTrackMetaData? = null

    private var sessionTearDown = false

    private var playoutSession: Playout.Session? = null

    private var playerEngine: Player? = null

    private var isPrepared = false

    private var isReleased = false

    private var sessionData = initialSession

    private lateinit var sessionMetadata: SessionMetadata

    private val dataStore: PlayerConfiguration2 = PlayerConfiguration2()

    private var sessionListener: SessionEventListener? = null

    private val sessionScope: SessionScope = di.direct.instance()

    private val logTag = CvLogger.tag(SessionControllerImpl::class.java.simpleName)

    private var adBreaks = listOf<AdBreakData>()
    private var pendingAdBreaks = listOf<AdBreakData>()
    private var activeAdBreaks = listOf<AdBreakData>()

    private var adBreakItems = listOf<Playout.Endpoint>()

    private val pendingEvents = mutableListOf<CreativeGroup>()

    private val threadScope: ThreadScope = di.direct.instance()

    private lateinit var seekableRange: TimeWindow

    private val sessionCoordinator: SessionCoordinator = di.direct.instance()

    private val trackSelector: TrackSelectionController = di.direct.instance()

    private fun selectDecoderCap(forceSoftwareDecoding: Boolean) {

        val securityLevel = if (forceSoftwareDecoding) {
            VideoQualityCap.DrmVideoQualityCap.DrmSecurityLevel.Software
        } else {
            // An unrecognised security level is treated the same as forced software decoding.
            VideoQualityCap.DrmVideoQualityCap.DrmSecurityLevel.from(
                capabilities.drm().securityLevel()
            )
                ?: VideoQualityCap.DrmVideoQualityCap.DrmSecurityLevel.Software
        }

        // Read lazily, so HDCP is only queried when a cap declares a minimum version. A null
        // version never satisfies a minimum.
        val hdcpVersion by lazy {
            VideoQualityCap.DrmVideoQualityCap.HdcpVersion.from(
                capabilities.drm().hdcpVersion()
            )
        }

        // The first matching cap in configured order wins. If none match, null is passed to
        // setDynamicCap.
        val dynamicDrmVideoQualityCap = defaultOptions.drmVideoQualityCaps().firstOrNull { qualityCap ->
            qualityCap.securityLevel() == securityLevel &&
                    qualityCap.minHdcpVersion().let { minHdcpVersion ->
                        minHdcpVersion == null ||
                                hdcpVersion?.let { it >= minHdcpVersion } ?: false
                    }
        }

        setDynamicCap(dynamicDrmVideoQualityCap?.let { QualityCap.from(it) }, InternalQualityCapType.DrmSecurityLevel)
    }

    private fun handlePrefetchReady(event: PrefetchState.PrefetchStatePinRequired) {
        stateMachine.events().pinRequired()
        threadScope.runSync {
            sessionListener?.onPinRequired(
                sessionData,
                PinErrorInfo(event.pinRequest().reason(), event.pinAttempt()),
                PinCallbacks(::onPinEntered, ::onPinCancelled, ::onPinFailed)
            )
        }
    }

    /**
     * A null isFatal keeps the original flag. The original exception is passed along as the last
     * argument.
     */
    private fun PlayerException.copyErrorWithFatal(
        isFatal: Boolean? = null,
    ): PlayerException {
        return PlayerException(
            buildError(errorCode, codecInfo),
            message,
            isFatal ?: this.isFatal,
            extendedStatus,
            lastKnownPosition,
            this
        )
    }

    private fun handlePrefetchEvent(x: PrefetchState) {
        // Events arriving after disposal are logged and dropped.
        if (isDisposed()) {
            CvLogger.warn(logTag) { "ignoring prefetch event: $x" }
            return
        }
        when (x) {
            is PrefetchState.PrefetchStatePlayout -> {
                threadScope.runSync {
                    sessionListener?.onPlayoutLoaded(x.playout())
                }

                // Only the first endpoint supplies the CDN and cap URL. Without an asset or
                // endpoints, both are left untouched.
                x.playout().asset()?.endpoints()?.firstOrNull()?.let { endpoint ->
                    sessionCoordinator.setCdn(endpoint.cdn())
                    cdnCapInstructionsService.setCapUrl(endpoint.capUrl())
                }

                processAdBreaks(x.adBreaks(), ManifestSource.MEDIA_TAILOR_TRACKING)

                applyPlayout(x.playout())

                // Starting comes after the ad breaks and playout are applied. A missing start
                // position starts at 0.
                stateMachine.start(sessionMetadata.startPosition() ?: 0L)
            }

            is PrefetchState.PrefetchStateFailed -> {
                CvLogger.debug(logTag) { "prefetch failed: $x" }
                handlePrefetchFailure(x)
            }

            is PrefetchState.PrefetchStatePinRequired -> handlePrefetchReady(x)
            is PrefetchState.PrefetchStateSession -> transitionTo(x.stage())
            is PrefetchState.PrefetchStateCode -> stateMachine.onCode(x.code())
        }
    }

    private fun onPinEventReset() {
        threadScope.runSync {
            requirePlayer().stop()
        }
    }

    private fun schedulePrefetch(config: PlayoutResponse, url: ContentUrlProvider? = null) {
        threadScope.post {
            // Posted work can run after disposal, so disposal is checked again here.
            if (isDisposed()) {
                return@post
            }
            stateMachine.events().playoutReceived()
            processPlayoutResponse(config, url)
        }
    }

    private fun registerSessionCoordinator() {
        sessionCoordinator.attach(threadScope, this)
    }

    private fun attachCapListener() {
        trackSelector.addListener(object : CapSelectorListener {
            override fun onCapChanged(cap: QualityCap?, origin: InternalQualityCapType) {
                qualityCapListener.onCapChanged(cap, origin)
            }

            override fun onConfigurationChanged(
                old: QualityCapConfiguration?,
                newCap: QualityCapConfiguration
            ) {
                // Track limits reach the engine even when stopped. Only the listener notification
                // is gated.
                playerEngine?.setTrackLimits(
                    newCap.bitrateCap()?.second?.bitrate(),
                    newCap.resolutionCap()?.second?.resolution(),
                    newCap.maxStreams()
                )
                if (!stateMachine.isStopped()) {
                    qualityCapListener.onConfigurationChanged(old, newCap)
                }
            }

        })
    }

    // Close enough to the end of the seekable range: no resume position is used.
    private fun computeRetryPosition(positionBeforeRetry: Long): Long {
        // For example, with an end of 100000, a position of 95000 and a threshold of 10000, the
        // 5000 gap is within the threshold, so 0 is returned. A result from computeRetryStart is
        // always at least 1, so it never collides with this 0.
        val derivedPosition = if (seekableRange.endMs() - positionBeforeRetry <= sessionMetadata.liveEdgeThreshold()) {
            0L
        } else {
            computeRetryStart(positionBeforeRetry)
        }
        return derivedPosition
    }

    private fun requestCdnCapInstructions() {
        if (sessionMetadata.isCdnCapEnabled()) {
            // A null response or no entry for this platform name passes a null cap.
            cdnCapInstructionsService.fetch(adBreakItems) { data ->
                CvLogger.verbose(logTag) { "cdn cap instructions: $data" }
                setDynamicCap(
                    data?.capInstructions
                        ?.get(deviceInfo.platformName())
                        ?.let { QualityCap.BitrateCap(it.toInt()) },
                    InternalQualityCapType.CoordinatedCdn
                )
            }
        }
    }

    /**
     * Shifts the old position back by how far the seekable window start lies ahead of the player's
     * current position, and never goes below 1. For example, 60000 - (50000 - 40000) gives 50000.
     * When the window start is at or before the player position, the old position is kept.
     */
    private fun computeRetryStart(positionBeforeRetry: Long): Long =
        max(1L, positionBeforeRetry - max(0L, seekableRange.startMs() - requirePlayer().positionMs()))

    private fun PlayerException.hasFlaggedErrorCode(): Boolean =
        description.contains(cl.i_2.a(40506))

    private fun handleError(error: PlayerException) {
        // Errors whose description contains the flagged code take the coded-error path.
        if (error.hasFlaggedErrorCode()) {
            stateMachine.events().onCodedError(error)
        } else {
            stateMachine.events().onError(error)
        }
    }

    private fun resetPlayerState() {
        threadScope.runSync {
            requirePlayer().apply {
                // The listener is detached before clearing, so this controller stops receiving
                // events from the player being cleared.
                removeListener(this@SessionControllerImpl)
                clear()
            }
        }
    }

    private fun isInSeekRange(seekableTimeRange: TimeWindow, date: Date): Boolean {
        // Out-of-range dates are logged with a tag chosen by whether the window has an end date.
        return if (seekableTimeRange.contains(date)) true
        else {
            val tag = if (seekableTimeRange.endDate() != null)
                cl.i_2.a(40507) else cl.i_2.a(40508)
            CvLogger.warn(logTag) {
                "out of seek range: $date $tag"
            }
            false
        }
    }

    /**
     * Returns 0 when [position] is at or past [duration] or past a positive [startOfCredits],
     * so playback starts from the beginning; otherwise returns [position].
     */
    private fun clampPosition(position: Long, duration: Long, startOfCredits: Long?): Long = when {
        position >= duration -> 0L
        // A null or non-positive start of credits is ignored. For example, with a duration of
        // 3600000, credits at 3300000 and a position of 3400000, the result is 0.
        startOfCredits != null && startOfCredits > 0L && position >= startOfCredits -> 0L
        else -> position
    }

    private fun isLivePlayback(): Boolean {
        return PlaybackType.isLive(sessionData.playbackType())
    }

    /**
     * Copies each new ad status, matched by break id and then ad id, onto the cached ads in place.
     * Unmatched breaks and ads keep their status.
     */
    private fun List<AdBreakData>.mergeAdBreaks(from: Collection<AdBreakData>) {
        forEach { cachedAdBreak ->
            from.firstOrNull { it.id() == cachedAdBreak.id() }?.let { newAdBreak ->
                cachedAdBreak.ads().forEach { cacheAd ->
                    newAdBreak.ads().firstOrNull { it.id() == cacheAd.id() }?.let {
                        cacheAd.setStatus(it.status())
                    }
                }
            }
        }
    }

}
