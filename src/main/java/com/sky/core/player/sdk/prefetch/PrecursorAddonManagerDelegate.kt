/*
 * Keeps ad-pipeline outcomes produced before a real AddonCallbacks is attached, so they can be
 * handed over later instead of lost. Each callback checks the current delegate: if one is set the
 * call is forwarded at once, otherwise queueable calls become PrefetchOutcome entries in the
 * injected queue and the rest are only logged. Attaching and replaying are separate steps:
 * setAddonManagerDelegate with a non-null value must come before flushPendingActions, which drains
 * the queue into that delegate. Detaching with null clears the queue. The PrecursorListener is
 * told of three events before any of this routing happens.
 */
package com.sky.core.player.sdk.prefetch

import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdData
import ads3.ManifestSource
import ads3.QuartileEvent
import ads3.ViewPurpose
import app.errors.AdException
import app.errors.PlayerError
import app.errors.StatusException
import app.playback.ObstructionSet
import app.playback.ProgrammeEvent
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.cvLogger.CvLogger
import org.kodein.di.DI
import org.kodein.di.instance
import java.util.Queue

/**
 * Wrapper for [AddonCallbacks] which buffers calls until it is set to an [AddonCallbacks] delegate.
 *
 * While no delegate is set, queueable calls are stored in a [Queue]<[PrefetchOutcome]> and are
 * replayed in FIFO order by [flushPendingActions]; the other calls are only logged.
 *
 * About [PrecursorListener]:
 *   - It is notified of ads configuration, ad break request errors and SSAI session release,
 *     whether or not a delegate is set.
 *   - All other [AddonCallbacks] methods are forwarded directly to the delegate.
 */
class PrecursorAddonManagerDelegate(
    val observer: PrecursorListener,
    coreInjector: DI,
) : AddonCallbacks {

    /**
     * Class simple name, used as the tag for every log call in this class.
     */
    private val logTag = PrecursorAddonManagerDelegate::class.java.simpleName

    /**
     * Null until setAddonManagerDelegate supplies one, and every callback branches on it. Because
     * it is a mutable property, Kotlin cannot smart-cast it after the null check, which is why
     * each forward still uses ?.
     */
    private var addonManagerDelegate: AddonCallbacks? = null

    /**
     * Resolved from the injector on first access through Kodein's by instance() delegate. This
     * class only offers, removes and clears entries, so the bound Queue implementation decides
     * capacity and threading behaviour.
     */
    private val pendingQueue: Queue<PrefetchOutcome> by coreInjector.instance()

    /**
     * Holds the most recently queued ad breaks, readable from outside but assigned only inside
     * this class.
     */
    var adBreakDataHolder: AdBreaks = AdBreaks.createEmpty()
        private set


    /**
     * Hooks for the owner of this wrapper. Each one fires before the matching callback is
     * forwarded or queued, so the listener hears of the event even while its outcome is still
     * buffered.
     */
    interface PrecursorListener {
        fun onPrefetchReady()

        fun onAdBreakRequestFailed(adBreakRequestError: StatusException)

        fun onSSAISessionReleased()
    }

    /**
     * Flushes all queued calls to [addonManagerDelegate] in FIFO order.
     *
     * No-op if the delegate is null.
     */
    fun flushPendingActions() {
        // Returns without touching the queue when no delegate is set, leaving every entry in place
        // for a later flush.
        val delegate = addonManagerDelegate ?: return

        // The isNotEmpty check guards remove(), which throws NoSuchElementException on an empty
        // Queue. For example, a queue holding [ConfigLoaded, AdBreak] is replayed as
        // onVideoAdsConfiguration and then onAdBreak.
        while (pendingQueue.isNotEmpty()) {
            // Each branch calls the AddonCallbacks method that originally produced the outcome,
            // passing back the arguments captured when it was queued.
            when (val outcome = pendingQueue.remove()) {
                is PrefetchOutcome.PrefetchOutcomeAdBreak ->
                    delegate.onAdBreak(outcome.adBreakDataHolder, outcome.adbreakSource)
                is PrefetchOutcome.PrefetchOutcomeAddonAction ->
                    delegate.performAddonAction(outcome.addonManagerAction)
                is PrefetchOutcome.PrefetchOutcomeApiError ->
                    delegate.onPlaybackError(outcome.code, outcome.message)
                is PrefetchOutcome.PrefetchOutcomeFailure ->
                    delegate.onError(outcome.error)
                is PrefetchOutcome.PrefetchOutcomeConfigLoaded ->
                    delegate.onVideoAdsConfiguration(outcome.videoAdsConfigurationResponse)
                is PrefetchOutcome.PrefetchOutcomeRequestError ->
                    delegate.onAdBreakRequestError(outcome.adBreakRequestError)
            }
        }
    }

    /**
     * Sets [addonManagerDelegate] to the supplied value.
     * When null, the internal queue is cleared.
     */
    fun setAddonManagerDelegate(addonManagerDelegate: AddonCallbacks?) {
        CvLogger.debug(logTag) { cl.i_2.a(12282) }
        this.addonManagerDelegate = addonManagerDelegate
        // Detaching discards everything buffered, so a later delegate never receives outcomes from
        // before the detach. Attaching does not flush: callbacks forwarded between attach and
        // flushPendingActions reach the delegate ahead of older queued ones.
        if (addonManagerDelegate == null) pendingQueue.clear()
    }

    // --- AddonCallbacks ---
    // Addon callbacks - enqueued when delegate is null
    override fun onAdBreak(adBreakDataHolder: AdBreaks, adBreakSource: ManifestSource) {
        CvLogger.debug(logTag) { "${cl.i_2.a(12595)}${adBreakDataHolder.adBreaks.size}${cl.i_2.a(12596)}${adBreakDataHolder.nonLinearAds.size})" }
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdBreak(adBreakDataHolder, adBreakSource)
        } else {
            // Only queued ad breaks update the holder; breaks forwarded to a delegate bypass it.
            // It therefore reflects the last break received while detached, not the last one
            // received overall.
            this.adBreakDataHolder = adBreakDataHolder
            pendingQueue.offer(
                PrefetchOutcome.PrefetchOutcomeAdBreak(
                    adBreakDataHolder = adBreakDataHolder,
                    adbreakSource = adBreakSource,
                ),
            )
        }
    }

    /**
     * A call that must return a value cannot be buffered, so without a delegate this throws
     * IllegalStateException.
     */
    override fun getAdsSession(): ObstructionSet {
        return addonManagerDelegate?.getAdsSession()
            ?: throw IllegalStateException(cl.i_2.a(6174))
    }

    /**
     * Queued while detached, unlike the ad lifecycle callbacks below.
     */
    override fun performAddonAction(addonManagerAction: AddonSessionState) {
        CvLogger.debug(logTag) { "${cl.i_2.a(12229)}$addonManagerAction" }
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.performAddonAction(addonManagerAction)
        } else {
            pendingQueue.offer(PrefetchOutcome.PrefetchOutcomeAddonAction(addonManagerAction))
        }
    }

    // Addon callbacks - forwarded when delegate is set, dropped otherwise
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        // From here on, the ad lifecycle and reporting callbacks are neither queued nor replayed.
        // An event arriving before a delegate is attached is logged and then dropped.
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdBreakEnded(adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12623) }
        }
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdBreakStarted(adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12632) }
        }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdEnded(adData, adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12656) }
        }
    }

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdError(error, adData, adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12693) }
        }
    }

    override fun onAdInsertionException(exception: AdException) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdInsertionException(exception)
        } else {
            // The exception is logged at error level, with the exception passed to the logger,
            // instead of being queued.
            CvLogger.error(logTag, exception) { cl.i_2.a(12797) }
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdStarted(adData, adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12402) }
        }
    }

    override fun onAdsFinished() {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdsFinished()
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12437) }
        }
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onReportAdBreakStarted(adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12459) }
        }
    }

    override fun onReportAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onReportAdQuartileReached(quartile, adData, adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12476) }
        }
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onReportAdStarted(adData, adBreak)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12506) }
        }
    }

    /**
     * The observer is notified first on every call, and the delegate only afterwards if one is
     * present.
     */
    override fun onSSAISessionReleased() {
        observer.onSSAISessionReleased()
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onSSAISessionReleased()
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12525) }
        }
    }

    /**
     * Always returns an empty list without consulting the delegate.
     */
    override fun provideAdvertisingOverlayViews() = emptyList<ViewPurpose>()

    /**
     * Only logs: the call is never forwarded or queued, even when a delegate is set, unlike
     * onPlaybackError below.
     */
    override fun onPlayoutError(code: String, message: String) {
        CvLogger.debug(logTag) { "${cl.i_2.a(12751)}$code${cl.i_2.a(12752)}$message" }
    }

    /**
     * While detached, code and message are stored as PrefetchOutcomeApiError and replayed
     * unchanged through onPlaybackError.
     */
    override fun onPlaybackError(code: String, message: String) {
        CvLogger.debug(logTag) { cl.i_2.a(12579) }
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onPlaybackError(code, message)
        } else {
            pendingQueue.offer(PrefetchOutcome.PrefetchOutcomeApiError(code, message))
        }
    }

    override fun onVideoAdsConfiguration(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) {
        CvLogger.debug(logTag) { cl.i_2.a(12194) }
        // Readiness is signalled before forwarding or queueing, so the observer may act while the
        // configuration itself still sits in the queue.
        observer.onPrefetchReady()
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onVideoAdsConfiguration(videoAdsConfigurationResponse)
        } else {
            pendingQueue.offer(PrefetchOutcome.PrefetchOutcomeConfigLoaded(videoAdsConfigurationResponse))
        }
    }

    override fun onAdBreakRequestError(adBreakRequestError: StatusException) {
        // The observer hears of every failure immediately, whether it is then forwarded or
        // buffered.
        observer.onAdBreakRequestFailed(adBreakRequestError)
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onAdBreakRequestError(adBreakRequestError)
        } else {
            // While detached, the error is logged now and also queued, so it is reported once here
            // and again when flushed.
            CvLogger.error(logTag) { "${cl.i_2.a(12177)}$adBreakRequestError" }
            pendingQueue.offer(PrefetchOutcome.PrefetchOutcomeRequestError(adBreakRequestError))
        }
    }

    /**
     * Any Throwable is kept as PrefetchOutcomeFailure and later replayed to the delegate's
     * onError.
     */
    override fun onError(error: Throwable) {
        CvLogger.debug(logTag) { cl.i_2.a(12412) }
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onError(error)
        } else {
            pendingQueue.offer(PrefetchOutcome.PrefetchOutcomeFailure(error))
        }
    }

    /**
     * Programme event data is only forwarded; without a delegate it is logged and dropped.
     */
    override fun onEventData(eventData: ProgrammeEvent, containsMandatoryPinEvents: Boolean) {
        if (addonManagerDelegate != null) {
            addonManagerDelegate?.onEventData(eventData, containsMandatoryPinEvents)
        } else {
            CvLogger.debug(logTag) { cl.i_2.a(12419) }
        }
    }
}
