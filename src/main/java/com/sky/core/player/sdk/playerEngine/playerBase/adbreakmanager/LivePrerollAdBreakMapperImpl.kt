/*
 * Converts live preroll ad break data into player AdBreak objects, each paired with its source
 * data, accepting only the SimpleAdBreak variant and never attaching a signal. A break of another
 * variant, or any break that throws while being built, is reported through the break error
 * listener and left out. An ad that throws is reported through the ad error listener and dropped
 * from a break that is still built. Ad metadata and the break id are overridden to supply
 * fallbacks for missing values.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads2.filterNonEmpty
import ads3.AdBreakData
import ads3.AdData
import androidx.media3.common.util.Util
import com.comcast.helio.ads.AdBreak
import strings.StringDecoder

internal class LivePrerollAdBreakMapperImpl(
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

    // region LIVE-specific: signal always ignored, requires SimpleAdBreak
    override fun mapAdBreaks(
        adBreaks: List<AdBreakData>,
        signal: Pair<Long, String>?,
    ): List<Pair<AdBreak, AdBreakData>> = adBreaks.filterNonEmpty().mapNotNull { adBreak ->
        try {
            // The type check runs before building, so a break of another variant never reaches
            // createAd.
            requireLiveAdBreak(adBreak)
            buildAdBreak(adBreak) to adBreak
        } catch (e: Exception) {
            onAdBreakCreationError(adBreak, e)
            null
        }
    }

    private fun requireLiveAdBreak(adBreakData: AdBreakData): AdBreakData.SimpleAdBreak {
        return if (adBreakData is AdBreakData.SimpleAdBreak) {
            adBreakData
        } else {
            throw IllegalArgumentException(
                StringDecoder.decode(33649) + LivePrerollAdBreakMapperImpl::class.java.simpleName
            )
        }
    }

    /**
     * A null adTagUrl is replaced by a fixed decoded string.
     */
    override fun getAdMetadata(adData: AdData): String = adData.adTagUrl ?: StringDecoder.decode(33654)

    /**
     * With no identifier, the id is the hash code as decimal text, so equal break data yields the
     * same id.
     */
    override fun getAdBreakId(adBreakData: AdBreakData) = adBreakData.identifier ?: adBreakData.hashCode().toString()

    private fun buildAdBreak(adBreakData: AdBreakData) = AdBreak(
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
        null,  // No signal for live ad breaks
    )
}
