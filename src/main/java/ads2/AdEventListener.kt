/*
 * Callback contract for ad events: break lists received or updated, insertion failures, break and
 * ad start and end, position ticks, ad errors and SSAI session release. Every member has a default
 * body, so an implementer overrides only the events it needs.
 */
package ads2

import ads3.AdBreakData
import ads3.AdData
import ads3.ViewPurpose
import app.errors.AdException
import app.errors.PlayerError

interface AdEventListener {
    @Deprecated("Migrate to onAdBreakDataUpdated instead (this method will be removed)")
    fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {}

    fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {}

    fun onAdInsertionException(exception: AdException) {}

    fun onAdBreakStarted(adBreak: AdBreakData) {}

    fun onAdStarted(adData: AdData, adBreak: AdBreakData) {}

    fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {}

    fun onAdEnded(adData: AdData, adBreak: AdBreakData) {}

    fun onAdBreakEnded(adBreak: AdBreakData) {}

    fun onSSAISessionReleased() {}

    /**
     * adData is nullable, so an error can be reported against a break without naming a specific
     * ad.
     */
    fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {}

    /**
     * @see ViewPurpose
     */
    fun provideAdvertisingOverlayViews(): List<ViewPurpose> {
        return listOf()
    }
}
