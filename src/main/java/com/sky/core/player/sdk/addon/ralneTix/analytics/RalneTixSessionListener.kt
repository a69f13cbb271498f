/*
 * Receives the events of a RalneTix session: ad break and advert start, end and skip, quartile
 * progress, session end, errors and retries, plus the VMAP data and live preroll breaks from its
 * two parent listeners.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakData
import ads3.AdData
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.QuartileEvent
import app.errors.PlayerError
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak

interface RalneTixSessionListener: VmapDataListener, LivePrerollAdBreaksListener {

    fun onAdBreakStart(adBreak: VmapAdBreak)

    fun onAdBreakEnd(adBreak: VmapAdBreak)

    fun onAdStart(advert: VastAdData, adBreak: VmapAdBreak)

    fun onAdEnd(advert: VastAdData, adBreak: VmapAdBreak)

    fun onAdBreakSkipped(adBreak: VmapAdBreak)

    fun onAdSkipped(advert: VastAdData, adBreak: VmapAdBreak)

    /**
     * Companion quartile progress carries companion ad types, unlike onQuartileReached below,
     * which takes plain ad and ad break data.
     */
    fun onQuartileProgress(
        quartile: QuartileEvent,
        adData: CompanionAd,
        adBreak: CompanionAdBreakData
    )

    fun onQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData)

    fun onSessionEnded()

    fun onError(error: Throwable)

    fun sessionWillRetry(error: PlayerError)
}
