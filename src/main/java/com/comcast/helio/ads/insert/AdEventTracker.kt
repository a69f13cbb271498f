/*
 * Turns the player's ad position reports into ad break start and end, ad info, ad completion and
 * ad load error events, all posted to the subscription manager. The current break and ad indices
 * hold the last reported ad position. Three sets of string keys stop notifyAdChanged from
 * repeating break starts, ad info and completions. onPositionDiscontinuity either forwards to
 * onAdPositionChanged or, for reason 1, clears all tracking so events can be posted again. Every
 * index passed in must be valid for adBreakIds and adIds.
 */
package com.comcast.helio.ads.insert

import com.comcast.helio.subscription.AdBreakEndEvent
import com.comcast.helio.subscription.AdBreakInfo
import com.comcast.helio.subscription.AdBreakStartEvent
import com.comcast.helio.subscription.AdIdentifiers
import com.comcast.helio.subscription.AdLoadError
import com.comcast.helio.subscription.EventSubscriptionManager
import java.io.IOException

/**
 * Tracks ads and ad breaks as they come and go and posts the matching events.
 */
internal class AdEventTracker(
    private val eventSubscriptionManager: EventSubscriptionManager,
    private val adBreakIds: List<String>,
    private val adIds: List<List<String>>,
    private val updatePlaybackStateOnAdComplete: (adGroupIndex: Int, adIndex: Int) -> Boolean
) {

    /**
     * -1 means no ad is tracked yet, which makes notifyAdChanged start a break instead of closing
     * a previous ad.
     */
    private var currentAdIndex = -1
    private var currentAdBreakIndex = -1
    private val startedAdBreaks = mutableSetOf<String>()
    private val adInfoSent = mutableSetOf<String>()
    /**
     * Holds "break/ad" keys of ads already completed by notifyAdChanged or already reported as
     * failed to load.
     */
    private val playbackStateUpdatedAds = mutableSetOf<String>()

    private fun notifyAdChanged(newAdBreakIndex: Int, newAdIndex: Int) {
        when (currentAdBreakIndex) {
            -1 -> when {
                // With nothing tracked, a break is started at most once until a seek clears the
                // set.
                !startedAdBreaks.contains(newAdBreakIndex.toString()) -> {
                    eventSubscriptionManager.post(AdBreakStartEvent(adBreakIds[newAdBreakIndex]))
                    startedAdBreaks.add(newAdBreakIndex.toString())
                }
            }
            else -> {
                // Moved on to a later ad break.
                if (currentAdBreakIndex < newAdBreakIndex) {
                    // Only moving forward posts an end and a start; moving back to an earlier
                    // break posts neither.
                    eventSubscriptionManager.post(AdBreakEndEvent(adBreakIds[currentAdBreakIndex]))
                    eventSubscriptionManager.post(AdBreakStartEvent(adBreakIds[newAdBreakIndex]))
                }

                // Any change of ad completes the previous one once, so going from 0/1 to 0/2
                // completes 0/1.
                if (!playbackStateUpdatedAds.contains("$currentAdBreakIndex/$currentAdIndex")) {
                    updatePlaybackStateOnAdComplete(currentAdBreakIndex, currentAdIndex)
                    eventSubscriptionManager.post(AdIdentifiers(adBreakIds[currentAdBreakIndex], adIds[currentAdBreakIndex][currentAdIndex]))
                    playbackStateUpdatedAds.add("$currentAdBreakIndex/$currentAdIndex")
                }
            }
        }
        // Info is posted once per break and ad pair.
        if (!adInfoSent.contains("$newAdBreakIndex/$newAdIndex")) {
            eventSubscriptionManager.post(AdBreakInfo(adBreakIds[newAdBreakIndex], adIds[newAdBreakIndex][newAdIndex]))
            adInfoSent.add("$newAdBreakIndex/$newAdIndex")
        }
    }

    /**
     * Notify ad tracker that the current ad position changed.
     */
    fun onAdPositionChanged(newAdBreakIndex: Int, newAdIndex: Int, isPlayingAd: Boolean) {
        // A repeated report of the same position does nothing.
        if (currentAdBreakIndex != newAdBreakIndex || currentAdIndex != newAdIndex) {
            when {
                isPlayingAd -> notifyAdChanged(newAdBreakIndex, newAdIndex)
                else -> {
                    // On leaving ads for content, completion is posted only when the callback
                    // returns true, while the break end is always posted.
                    if (updatePlaybackStateOnAdComplete(currentAdBreakIndex, currentAdIndex)) {
                        eventSubscriptionManager.post(AdIdentifiers(adBreakIds[currentAdBreakIndex], adIds[currentAdBreakIndex][currentAdIndex]))
                    }
                    eventSubscriptionManager.post(AdBreakEndEvent(adBreakIds[currentAdBreakIndex]))
                }
            }
            // Updated after notifying, so notifyAdChanged still sees the previous ad.
            currentAdIndex = newAdIndex
            currentAdBreakIndex = newAdBreakIndex
        }
    }

    /**
     * Notify ad tracker about an ad load error.
     */
    fun onAdLoadError(adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {
        // Marking the failed ad first means notifyAdChanged only closes the previously tracked ad
        // and posts nothing for this one.
        playbackStateUpdatedAds.add("$adGroupIndex/$adIndexInAdGroup")
        adInfoSent.add("$adGroupIndex/$adIndexInAdGroup")
        notifyAdChanged(adGroupIndex, adIndexInAdGroup)
        eventSubscriptionManager.post(
            AdLoadError(
                adBreakId = adBreakIds[adGroupIndex],
                adId = adIds[adGroupIndex][adIndexInAdGroup],
                exception = exception
            )
        )
    }

    fun onPositionDiscontinuity(
        reason: Int,
        newAdBreakIndex: Int,
        newAdIndex: Int,
        isPlayingAd: Boolean
    ) {
        // Reason 1 (a seek) resets the tracking state; any other reason is handled as a position change.
        when (reason) {
            // A seek forgets all tracking, so later ads can start breaks and post info again.
            1 -> {
                currentAdIndex = -1
                currentAdBreakIndex = -1
                startedAdBreaks.clear()
                adInfoSent.clear()
                playbackStateUpdatedAds.clear()
            }
            else -> onAdPositionChanged(newAdBreakIndex, newAdIndex, isPlayingAd)
        }
    }
}
