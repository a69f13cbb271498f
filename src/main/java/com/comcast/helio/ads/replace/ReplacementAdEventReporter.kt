/*
 * Turns timed messages scheduled on an ad player into subscription events, and also posts ad-break
 * lifecycle events directly. registerAdPositionEvents posts an AdBreakInfo, sends one AD_START
 * message, then starts a main-thread coroutine that sends one AD_MESSAGE per second; every sent
 * PlayerMessage is kept in pendingAds. When the player delivers a message, handleMessage maps its
 * type and AdEventInfo payload to an event and posts it. A delivered AD_START runs reset, which
 * cancels the coroutine and any undelivered messages and empties pendingAds.
 */
package com.comcast.helio.ads.replace

import android.annotation.SuppressLint
import android.util.Log
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.isDelivered
import com.comcast.helio.player.wrappers.ExoWrapper
import com.comcast.helio.subscription.AdBreakEndEvent
import com.comcast.helio.subscription.AdBreakErrorEvent
import com.comcast.helio.subscription.AdBreakInfo
import com.comcast.helio.subscription.AdBreakSkippedEvent
import com.comcast.helio.subscription.AdBreakStartEvent
import com.comcast.helio.subscription.AdIdentifiers
import com.comcast.helio.subscription.AdPosition
import com.comcast.helio.subscription.EventSubscriptionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import strings.StringDecoder

class ReplacementAdEventReporter(
    private val eventSubscriptionManager: EventSubscriptionManager
) : PlayerMessage.Target {

    @SuppressLint("SwitchIntDef")
    override fun handleMessage(messageType: Int, payload: Any?) {
        Log.d(TAG, "${StringDecoder.decode(290)}$payload")
        // Payloads that are not AdEventInfo, null included, are dropped and nothing is posted.
        val ad = payload as? AdEventInfo
        ad?.let {
            // Only the three companion message types map to an event; any other type yields null.
            val event = when (messageType) {
                AD_BREAK_MSG -> AdBreakInfo(
                    it.adBreakId,
                    it.adId,
                )
                AD_MESSAGE -> {
                    AdPosition(
                        it.adBreakId,
                        it.adId,
                        it.adPlayerPositionMs,
                        it.adDurationMs
                    )
                }
                AD_START -> {
                    // reset runs before the identifiers event is built, stopping the position
                    // coroutine and cancelling undelivered messages in pendingAds.
                    reset()
                    AdIdentifiers(
                        it.adBreakId,
                        it.adId,
                    )
                }
                else -> {
                    // ignore
                    null
                }
            }
            // Only a non-null mapped event is logged and posted.
            event?.let { event ->
                Log.d(TAG, "${StringDecoder.decode(291)}$event")
                eventSubscriptionManager.post(event)
            }
        }
    }

    fun publishAdBreakStart(
        adBreakId: String,
    ) {
        eventSubscriptionManager.post(AdBreakStartEvent(adBreakId))
    }

    fun publishAdBreakEnd(
        adBreakId: String,
        reason: AdBreakErrorEvent.AdBreakFailureReason
    ) {
        eventSubscriptionManager.post(
            AdBreakErrorEvent(
                adBreakId,
                reason
            )
        )
    }

    fun publishAdBreakFailed(
        adBreakId: String,
        reason: AdBreakSkippedEvent.AdBreakSkipReason
    ) {
        eventSubscriptionManager.post(AdBreakSkippedEvent(adBreakId, reason))
    }

    fun publishAdBreakStop(
        adBreakId: String,
    ) {
        eventSubscriptionManager.post(AdBreakEndEvent(adBreakId))
    }

    /**
     * Holds every message sent by registerAdPositionEvents until reset cancels the undelivered
     * ones and clears the list.
     */
    private val pendingAds = mutableListOf<PlayerMessage>()
    /**
     * Holds only the most recently launched position coroutine; each registration overwrites it.
     */
    private var registerJob: Job? = null

    fun registerAdPositionEvents(
        adPlayer: ExoWrapper,
        adBreakId: String,
        adId: String
    ) {
        eventSubscriptionManager.post(
            AdBreakInfo(
                adBreakId,
                adId
            )
        )
        Log.d(TAG, "${StringDecoder.decode(288)}${adPlayer.totalBufferedDuration}")
        // Payload values are read from the ad player once, when this message is built.
        pendingAds += adPlayer.createMessage(this).setType(AD_START)
            .setPayload(
                AdEventInfo(
                    adBreakId,
                    adId,
                    adPlayer.bufferedPosition,
                    adPlayer.totalBufferedDuration
                )
            )
            .setPosition(adPlayer.bufferedPercentage, adPlayer.totalBufferedDuration)
            .setDeleteAfterDelivery(true)
            .send()
        // The loop runs totalBufferedDuration / 1000 times, truncated: 30500 ms gives 30 messages,
        // the first about one second after registration. A duration under 1000 ms sends none.
        registerJob = CoroutineScope(Dispatchers.Main).launch {
            for (i in 0 until (adPlayer.totalBufferedDuration / 1000).toInt()) {
                delay(1000)
                // No position is set, so the player delivers it as soon as it can; the spacing
                // comes from the one-second delay, and payload values are reread on each
                // iteration.
                pendingAds += adPlayer.createMessage(this@ReplacementAdEventReporter)
                    .setType(AD_MESSAGE)
                    .setPayload(
                        AdEventInfo(
                            adBreakId,
                            adId,
                            adPlayer.bufferedPosition,
                            adPlayer.totalBufferedDuration
                        )
                    )
                    .setDeleteAfterDelivery(true)
                    .send()
            }
        }
    }

    fun reset() {
        // The job is cancelled first so the coroutine stops adding messages before the list is
        // cleared.
        registerJob?.cancel()
        //Only cancel ads not yet delivered
        pendingAds.forEach { if (!it.isDelivered) it.cancel() }
        // Delivered and cancelled messages are dropped alike.
        pendingAds.clear()
    }

    /**
     * Payload carried by each message: both ids plus a position and a duration in milliseconds.
     */
    data class AdEventInfo(
        val adBreakId: String,
        val adId: String,
        val adPlayerPositionMs: Long,
        val adDurationMs: Long
    )

    companion object {
        private val TAG: String? = null

        /**
         * registerAdPositionEvents sends only AD_START and AD_MESSAGE; handleMessage also maps
         * AD_BREAK_MSG.
         */
        const val AD_BREAK_MSG: Int = 10001
        const val AD_MESSAGE = 10002
        const val AD_START = 10003

        init {
            // Registers this class with the string decoder
            StringDecoder.initClass(ReplacementAdEventReporter::class.java, 95)
        }
    }
}
