/*
 * Declares callbacks for ad playback and tracking, each with an empty default body, so an
 * implementer overrides only the events it needs. The events fall into groups: general break-list
 * and position updates, single-ad lifecycle, whole-break (pod) lifecycle, and reporting. Several
 * main-ad callbacks have a companion counterpart that takes CompanionAd and CompanionAdBreakData
 * instead.
 */
package ads3

import app.errors.AdException
import app.errors.PlayerError

interface AdEventListener {
    // General events
    fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {}

    fun onAdInsertionException(exception: AdException) {}

    // Overlay views shown during ad playback; none by default
    fun provideAdvertisingOverlayViews(): List<ViewPurpose> = emptyList()

    fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {}

    fun onAdPositionUpdate(
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ) {}

    fun onCompanionAdBreakCurrentTimeChanged(
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ) {}

    // Ad level events
    fun onAdStarted(adData: AdData, adBreak: AdBreakData) {}
    fun onCompanionAdStarted(adData: CompanionAd, adBreak: CompanionAdBreakData) {}

    fun onAdEnded(adData: AdData, adBreak: AdBreakData) {}
    fun onCompanionAdEnded(adData: CompanionAd, adBreak: CompanionAdBreakData) {}

    fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {}

    /**
     * adData is nullable, so an error can be reported for a break without naming a specific ad;
     * the break itself is always given.
     */
    fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {}

    // Pod level events
    fun onAdBreakStarted(adBreak: AdBreakData) {}

    fun onAdBreakEnded(adBreak: AdBreakData) {}

    // Reporting
    fun onReportAdBreakStarted(adBreak: AdBreakData) {}
    fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {}
    /**
     * Quartile reporting passes a QuartileEvent along with the same ad and break pair.
     */
    fun onReportAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {}
    fun onReportCompanionAdQuartileReached(quartile: QuartileEvent, adData: CompanionAd, adBreak: CompanionAdBreakData) {}
}
