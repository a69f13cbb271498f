/*
 * Tracks the live preroll ad breaks, the ad currently selected and the ads already played, and
 * gives the player either the full mapped list or whatever remains after a completed ad. Setting
 * adBreaks selects the first ad of the first break. selectAdBreakAndAd moves that selection,
 * getAdPlaybackInfo reports against it, and onAdCompleted records it and rebuilds pendingAdBreaks
 * from adBreakMap, which consumeAdBreaks fills. The next consumeAdBreaks returns that remainder
 * once and then goes back to a fresh mapping. After finish the selection and known data are
 * cleared, and isActive reports false.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads.preroll.HelioAdBreakData
import ads.preroll.HelioErroredAdData
import ads3.AdBreakData
import ads3.AdData
import com.comcast.helio.ads.Ad
import com.comcast.helio.ads.AdBreak
import com.sky.core.player.sdk.cvLogger.CvLogger
import strings.StringDecoder

internal class LivePrerollAdBreakManagerImpl(
    private val mapper: AdBreakMapper,
) : BaseMappingAdBreakManager(), AdBreakManager2 {

    //region properties
    private var knownAdBreaks: List<AdBreakData> = emptyList()
    /**
     * Every assignment resets the selection. An empty list, or a first break with no ads, leaves
     * currentAd null, so getCurrentAdBreakAndAd returns null.
     */
    override var adBreaks: List<AdBreakData>
        get() = knownAdBreaks
        set(adBreaks) {
            this.knownAdBreaks = adBreaks
            currentAdBreak = adBreaks.firstOrNull()
            currentAd = currentAdBreak?.ads?.firstOrNull()
            CvLogger.debug(tag) { "${StringDecoder.decode(8393)}${describeAll(knownAdBreaks)}" }
        }
    /**
     * These initializers run while knownAdBreaks is still empty, so both fields start as null.
     */
    private var currentAdBreak: AdBreakData? = knownAdBreaks.firstOrNull()
    private var currentAd: AdData? = currentAdBreak?.ads?.firstOrNull()

    private var finished = false

    /**
     * Null means no ad has completed since the last consumeAdBreaks; otherwise it holds the breaks
     * still to be played.
     */
    private var pendingAdBreaks: List<AdBreak>? = null
    /**
     * One entry is added for each onAdCompleted that has a selection; only the last entry is ever
     * passed to the player.
     */
    private var playedAds = mutableListOf<HelioErroredAdData>()
    //endregion

    //region section ::: Operations
    override fun consumeAdBreaks(): HelioAdBreakData = pendingAdBreaks?.let { adBreaks ->
        pendingAdBreaks = null
        // The remaining breaks are sent with the most recently played ad, or with null if none was
        // recorded.
        val lastOrNull: HelioErroredAdData? = playedAds.lastOrNull()
        CvLogger.debug(tag) { "${StringDecoder.decode(8390)}$adBreaks${StringDecoder.decode(8391)}$lastOrNull" }
        HelioAdBreakData(adBreaks, lastOrNull)
    } ?: run {
        // Each fallback call maps knownAdBreaks again and replaces adBreakMap; any break the
        // mapper drops is missing from both the map and the returned list.
        adBreakMap = mapper.mapAdBreaks(knownAdBreaks).toMap()
        HelioAdBreakData(adBreakMap.keys.toList())
    }

    override fun selectAdByIds(adBreakId: String, adId: String) {
        selectAdBreakAndAd(adBreakId to adId)
    }

    override fun selectAdBreakAndAd(adBreakAndAdIds: AdBreakIdAndAdId?): AdBreakAndAd? {
        adBreakAndAdIds?.let { (adBreakId, adId) ->
            when (val adBreakData = findAdBreak(adBreakId = adBreakId)) {
                null -> Unit
                else -> {
                    currentAdBreak = adBreakData
                    // If the break exists but has no ad with adId, currentAd becomes null, the
                    // completeness check below fails, and both fields are cleared.
                    currentAd = adBreakData.ads.firstOrNull { adData -> adData.identifier == adId }
                }
            }

            // return the current selection if it is complete, otherwise log the failure
            getCurrentAdBreakAndAd()?.let { return it }
            CvLogger.error(tag) { StringDecoder.decode(8348) + adBreakAndAdIds }
        }

        // no valid selection: clear the current ad break and ad
        currentAdBreak = null
        currentAd = null
        return null
    }

    override fun getCurrentAdBreakAndAd(): AdBreakAndAd? = currentAdBreak?.let { adBreakData ->
        currentAd?.let { adData ->
            adBreakData to adData
        }
    }

    override fun getAdPlaybackInfo(playerPosition: LongMs): AdPlacement? =
        currentAdBreak?.let { adBreakData ->
            currentAd?.let { adData ->
                AdPlacement(
                    adPositionMillis = playerPosition,
                    adBreakPositionMillis = computeAdPosition(adBreakData, adData, playerPosition),
                    ad = adData,
                    adBreak = adBreakData,
                )
            }
        }

    /**
     * With no current selection nothing is recorded, but the pending list is still rebuilt.
     */
    override fun onAdCompleted() {
        // Record ad completion in playedAds using HelioErroredAdData
        currentAdBreak?.identifier?.let { adBreakId ->
            currentAd?.let { ad ->
                recordPlayedAd(adBreakId, ad.identifier)
            }
        }

        // Prepare the remaining ads for replay
        filterPendingAdBreaks()
    }

    override fun isActive(): Boolean = !finished

    override fun finish() {
        finished = true
        // "exit" condition
        currentAdBreak = null
        currentAd = null

        clear()
    }

    /**
     * playedAds and pendingAdBreaks are left as they are, so a later consumeAdBreaks can still
     * return a pending list.
     */
    override fun clear() {
        knownAdBreaks = emptyList<AdBreakData>()
        adBreakMap = emptyMap()
    }

    //endregion

    //region section ::: Internals
    private val tag = LivePrerollAdBreakManagerImpl::class.java.simpleName

    /**
     * Adds the durations of the ads before currentAd in its break to the player position. With ads
     * of 10000 and 15000 ms, the second one selected and a position of 3000, the result is 10000 +
     * 3000 = 13000. Ads are compared with equals, so if currentAd is not in the list, every
     * duration is added.
     */
    private fun computeAdPosition(
        currentAdBreak: AdBreakData,
        currentAd: AdData,
        playerPosition: LongMs
    ): LongMs {
        var pastAdDuration: LongMs = 0
        for (ad in currentAdBreak.ads) {
            if (ad == currentAd) break
            pastAdDuration += ad.duration
        }
        return pastAdDuration + playerPosition
    }

    private fun recordPlayedAd(adBreakId: String, adId: String) {
        playedAds.add(HelioErroredAdData(adBreakId, adId))
        CvLogger.debug(tag) { "${StringDecoder.decode(8399)}$playedAds" }
    }

    /**
     * Finalize AdBreaks ready for replay by filtering out played ads:
     * only the ads after the current one are kept.
     */
    private fun filterPendingAdBreaks() {
        val pending = mutableListOf<AdBreak>()
        // The field is assigned before the list is filled, so it ends up holding the same list
        // that the loop below fills.
        pendingAdBreaks = pending
        var afterCurrent = false
        // Breaks are walked in adBreakMap key order. When the current ad in the current break is
        // reached, the flag turns on, and every later ad, including those in later breaks, is
        // kept. With A[a1, a2] and B[b1] and a1 current, the pending list is A[a2], B[b1]. If the
        // current ad is never found, the list stays empty.
        adBreakMap.keys.toList().forEach { adBreak: AdBreak ->
            val pendingAds: List<Ad> = adBreak.ads.filter { ad ->
                if (!afterCurrent) {
                    if (adBreak.id == currentAdBreak?.identifier) {
                        if (ad.id == currentAd?.identifier) {
                            afterCurrent = true
                            // the current ad itself is not replayed
                            return@filter false
                        }
                    }
                }
                afterCurrent
            }

            // If there are pending ads after this one, copy AdBreak for replay
            if (afterCurrent && pendingAds.isNotEmpty()) {
                // copy keeps the break's other fields and replaces only its ads.
                pending.add(adBreak.copy(ads = pendingAds))
            }
        }
    }
    //endregion
}
