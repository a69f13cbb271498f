/*
 * Sends ad tracking for ads, ad breaks, companion and non-linear ads and quartiles through the
 * network service. Each send runs in a coroutine on the given scope while holding one shared
 * mutex, so network calls happen one at a time. When caching is enabled and an ad, ad break or
 * linear ad has no tracking events yet, the event is stored in the replay buffer instead of being
 * sent. A later onVmapAdBreaks call loops over the buffer under the same mutex, matching each
 * stored event to an ad or ad break by id, telling the observer and sending it. Events with no
 * match are logged rather than sent.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.QuartileEvent
import com.sky.core.player.addon.common.internal.util.Logger2 as Logger
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ralnetix.TrackingEvent

/**
 * enableCaching defaults to false, in which case no event is ever buffered and every track call
 * dispatches at once.
 */
internal class RalneTixAdTrackingDispatcherImpl(
    private val networkService: RalneTixService,
    private val scope: CoroutineScope,
    private val replayBuffer: BoundedBuffer<TrackingEvent>,
    private val enableCaching: Boolean = false,
    private val logger: Logger?,
) : AdTrackingDispatcher {

    /**
     * Holds a single listener, so addObserver overwrites any earlier one; while it is null, replay
     * skips the observer reports but still sends.
     */
    private var observer: RalneTixTrackingListener? = null
    /**
     * Shared by dispatchRequest and onVmapAdBreaks, so a replay and live sends never run their
     * network calls at the same time.
     */
    private val mutex = Mutex()

    override fun addObserver(observer: RalneTixTrackingListener) {
        this.observer = observer
    }

    override fun trackAd(
        ad: VastAdData,
        trackingType: TrackingEvent2,
        onReportAdEvent: (() -> Unit)?,
    ) {
        // An ad buffered here is stored by adId as a SessionEvent, and onReportAdEvent is not run;
        // on replay the observer's reportAdEvent is called instead.
        if (shouldBypassQueue(ad.trackingEvents)) {
            replayBuffer.add(TrackingEvent.SessionEvent(ad.adId, trackingType))
        } else {
            dispatchRequest {
                // The callback runs inside the launched coroutine under the lock, just before the
                // request, not at the moment trackAd is called.
                onReportAdEvent?.invoke()
                networkService.sendAdPlacementTracking(
                    ad = ad,
                    trackingType = trackingType,
                    timeout = DEFAULT_TIMEOUT,
                )
            }
        }
    }

    override fun trackAdBreak(
        adBreak: VmapAdBreak,
        trackingType: TrackingEvent2,
        onReportAdBreakEvent: (() -> Unit)?,
    ) {
        if (shouldBypassQueue(adBreak.trackingEvents)) {
            // Ad breaks are buffered by identifier, so replay finds them with findAdBreak rather
            // than by ad id.
            replayBuffer.add(TrackingEvent.ContentEvent(adBreak.identifier, trackingType))
        } else {
            dispatchRequest {
                onReportAdBreakEvent?.invoke()
                networkService.sendAdBreakTracking(
                    adBreak = adBreak,
                    trackingType = trackingType,
                    timeout = DEFAULT_TIMEOUT,
                )
            }
        }
    }

    override fun trackCompanionAd(
        companionAdData: VmapCompanionAdBreakData,
        trackingType: TrackingEvent2,
    ) {
        // Companion ads, like non-linear ads below, are never buffered, whatever their tracking
        // events.
        dispatchRequest {
            networkService.sendAdTracking(
                ad = companionAdData,
                trackingType = trackingType,
                timeout = DEFAULT_TIMEOUT,
            )
        }
    }

    override fun trackNonLinearAd(
        nonLinearAdData: VmapNonLinearAdData,
        trackingType: TrackingEvent2,
    ) {
        dispatchRequest {
            networkService.sendAdSegmentTracking(
                ad = nonLinearAdData,
                trackingType = trackingType,
                timeout = DEFAULT_TIMEOUT,
            )
        }
    }

    override fun trackQuartileForAd(
        quartile: QuartileEvent,
        ad: VmapLinearAdData,
        onReportQuartileEvent: (() -> Unit)?,
    ) {
        if (shouldBypassQueue(ad.trackingEvents)) {
            // The raw quartile is buffered before any conversion, so a quartile with no tracking
            // type is still stored; on replay it is reported to the observer, but nothing is sent
            // for it.
            replayBuffer.add(TrackingEvent.AdQuartileEvent(ad.adId, quartile))
        } else {
            // When toTrackingType gives null, the event is dropped: no request is sent and
            // onReportQuartileEvent is not called.
            quartile.toTrackingType()?.also { trackingType ->
                dispatchRequest {
                    onReportQuartileEvent?.invoke()
                    networkService.sendAdCreativeTracking(
                        ad = ad,
                        trackingType = trackingType,
                        timeout = DEFAULT_TIMEOUT,
                    )
                }
            }
        }
    }

    override fun trackQuartileForAdvert(
        quartile: QuartileEvent,
        ad: VastAdData,
        onReportQuartileEvent: (() -> Unit)?,
    ) {
        if (shouldBypassQueue(ad.trackingEvents)) {
            replayBuffer.add(TrackingEvent.AdQuartileEvent(ad.adId, quartile))
        } else {
            // Same handling as trackQuartileForAd, but the VAST ad is sent as placement tracking.
            quartile.toTrackingType()?.also { trackingType ->
                dispatchRequest {
                    onReportQuartileEvent?.invoke()
                    networkService.sendAdPlacementTracking(
                        ad = ad,
                        trackingType = trackingType,
                        timeout = DEFAULT_TIMEOUT,
                    )
                }
            }
        }
    }

    /**
     * Replays the buffered events against the given ad breaks.
     */
    override fun onVmapAdBreaks(vmapAdBreaks: Collection<VmapAdBreak>) {
        // Replay runs asynchronously; sends queued by track calls and this loop wait on the same
        // mutex.
        scope.launch {
            mutex.withLock {
                while (!replayBuffer.isEmpty()) {
                    val event: TrackingEvent? = replayBuffer.last()
                    // A null from last(), or an event of any other TrackingEvent type, leads to no
                    // dispatch in this pass.
                    when (event) {
                        is TrackingEvent.ContentEvent -> {
                            dispatchAdBreakEvent(vmapAdBreaks, event)
                        }
                        is TrackingEvent.SessionEvent -> {
                            dispatchAdEvent(vmapAdBreaks, event)
                        }
                        is TrackingEvent.AdQuartileEvent -> {
                            dispatchQuartileEvent(vmapAdBreaks, event)
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private suspend fun dispatchQuartileEvent(
        vmapAdBreaks: Collection<VmapAdBreak>,
        quartileEvent: TrackingEvent.AdQuartileEvent,
    ) {
        // The observer is told before the lookup, so it hears of the quartile even when no
        // matching ad is found or the quartile has no tracking type.
        observer?.reportAdQuartile(
            quartile = quartileEvent.quartile,
            adId = quartileEvent.adId,
        )
        // A buffered linear-ad quartile is replayed against the VAST ad with the same adId and
        // sent as placement tracking.
        val ad = getAdOrNull(vmapAdBreaks, quartileEvent.adId)
        ad?.let {
            quartileEvent.quartile.toTrackingType()?.let { trackingType ->
                networkService.sendAdPlacementTracking(
                    ad = ad,
                    trackingType = trackingType,
                    timeout = DEFAULT_TIMEOUT,
                )
            }
        } ?: logger?.error(
            "${cl.i_2.a(19743)}${quartileEvent.quartile}${cl.i_2.a(19744)}${quartileEvent.adId}${cl.i_2.a(19745)}"
        )
    }

    private suspend fun dispatchAdEvent(
        vmapAdBreaks: Collection<VmapAdBreak>,
        adEvent: TrackingEvent.SessionEvent,
    ) {
        observer?.reportAdEvent(
            adId = adEvent.id,
            trackingType = adEvent.trackingType,
        )
        val adBreak = getAdOrNull(vmapAdBreaks, adEvent.id)
        adBreak?.let {
            networkService.sendAdPlacementTracking(
                ad = adBreak,
                trackingType = adEvent.trackingType,
                timeout = DEFAULT_TIMEOUT,
            )
        } ?: logger?.error(
            "${cl.i_2.a(19739)}${adEvent.trackingType}${cl.i_2.a(19740)}${adEvent.id}${cl.i_2.a(19741)}"
        )
    }

    private suspend fun dispatchAdBreakEvent(
        vmapAdBreaks: Collection<VmapAdBreak>,
        adBreakEvent: TrackingEvent.ContentEvent,
    ) {
        observer?.reportIdentifierEvent(
            identifier = adBreakEvent.identifier,
            trackingType = adBreakEvent.trackingType,
        )
        // Matches by identifier; if two breaks share one, the first in the collection's iteration
        // order is used.
        val adBreak = findAdBreak(vmapAdBreaks, adBreakEvent.identifier)
        adBreak?.let {
            networkService.sendAdBreakTracking(
                adBreak = adBreak,
                trackingType = adBreakEvent.trackingType,
                timeout = DEFAULT_TIMEOUT,
            )
        } ?: logger?.error(
            "${cl.i_2.a(19735)}${adBreakEvent.trackingType}${cl.i_2.a(19736)}${adBreakEvent.identifier}${cl.i_2.a(19737)}"
        )
    }

    private fun dispatchRequest(action: suspend () -> Unit) {
        // The caller returns at once; the action runs later in the scope and waits its turn on the
        // mutex.
        scope.launch {
            mutex.withLock {
                action()
            }
        }
    }

    private fun findAdBreak(
        vmapAdBreaks: Collection<VmapAdBreak>,
        adBreakIdentifier: String,
    ): VmapAdBreak? =
        vmapAdBreaks.firstOrNull {
            it.identifier == adBreakIdentifier
        }

    /**
     * Searches the breaks in iteration order and stops at the first one holding an ad with that
     * id. For example, with break A holding ads x and y and break B holding y, id y returns A's ad
     * and B is never searched.
     */
    private fun getAdOrNull(
        vmapAdBreaks: Collection<VmapAdBreak>,
        adId: String,
    ): VastAdData? =
        vmapAdBreaks.asSequence()
            .mapNotNull { adBreak -> adBreak.ads.firstOrNull { it.adId == adId } }
            .firstOrNull()

    /**
     * True when the event has to be buffered: there are no tracking events yet and caching is enabled.
     */
    private fun shouldBypassQueue(
        trackingEvents: List<com.sky.core.player.addon.common.metadata.TrackingEvent>,
    ): Boolean =
        trackingEvents.isEmpty() && enableCaching

    companion object {
        /**
         * 10L * 1_000 gives 10000, passed as the timeout of every request here, live or replayed.
         */
        private const val DEFAULT_TIMEOUT = 10L * 1_000
    }
}
