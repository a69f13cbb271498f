/*
 * Converts ad break data into player AdBreak objects, each paired with the data it came from, and
 * gives every break the string half of an optional signal. Failures are contained at two levels: a
 * break that throws is reported through the break error listener and left out, while an ad that
 * throws is reported through the ad error listener and dropped from a break that is still built.
 * Both listeners start as the constructor arguments and can be replaced later through the setters.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads2.filterNonEmpty
import ads3.AdBreakData
import ads3.AdData
import androidx.media3.common.util.Util
import com.comcast.helio.ads.AdBreak

internal class CSAIAdBreakMapperImpl(
    onHelioAdBreakCreationError: ((AdBreakData, Exception) -> Unit),
    onHelioAdCreationError: ((AdBreakData, AdData, Exception) -> Unit)
) : BaseAdMapper() {

    private var onAdBreakCreationError = onHelioAdBreakCreationError
    private var onAdCreationError = onHelioAdCreationError

    override fun setAdBreakErrorListener(adBreakErrorListener: ((AdBreakData, Exception) -> Unit)) {
        onAdBreakCreationError = adBreakErrorListener
    }

    override fun setAdErrorListener(adErrorListener: ((AdBreakData, AdData, Exception) -> Unit)) {
        onAdCreationError = adErrorListener
    }

    override fun getAdBreakErrorListener(): ((AdBreakData, Exception) -> Unit) = onAdBreakCreationError

    override fun getAdErrorListener(): ((AdBreakData, AdData, Exception) -> Unit) = onAdCreationError

    // region CSAI-specific: single shared signal
    override fun mapAdBreaks(
        adBreaks: List<AdBreakData>,
        signal: Pair<Long, String>?
    ): List<Pair<AdBreak, AdBreakData>> =
        adBreaks.filterNonEmpty().mapNotNull { adBreak ->
            try {
                // The Long half of the signal is never read, so every break built in one call
                // carries the same string, or null when no signal is given.
                buildAdBreak(adBreak, signal) to adBreak
            } catch (e: Exception) {
                onAdBreakCreationError(adBreak, e)
                null
            }
        }
    // endregion

    private fun buildAdBreak(adBreakData: AdBreakData, signal: Pair<Long, String>? = null) = AdBreak(
        getAdBreakId(adBreakData),
        adBreakData.ads.mapNotNull { ad ->
            try {
                createAd(ad)
            } catch (e: Exception) {
                onAdCreationError(adBreakData, ad, e)
                null
            }
        },
        Util.msToUs(adBreakData.startTime),
        signal?.second,
    )
}
