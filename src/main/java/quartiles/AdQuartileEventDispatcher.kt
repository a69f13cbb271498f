package quartiles

import ads3.AdBreakData
import ads3.AdData
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.QuartileEvent

/**
 * Works out the quartiles of one playing ad from its duration: as the ad position (in
 * milliseconds) passes a quarter, half and three quarters of the duration, each of those quartiles
 * is handed once, in order, to the callback; the end of the ad hands over VIEWED_TO_COMPLETION
 * once. The add-on manager makes a new one for each ad it starts.
 */
class AdQuartileEventDispatcher(private val adDurationInSeconds: Long) {

    private val reported = mutableSetOf<QuartileEvent>()

    fun reportAdPosition(
        adPositionInMillis: Long,
        onQuartileReached: (QuartileEvent, AdData, AdBreakData) -> Unit,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        val durationInMillis = adDurationInSeconds * 1000
        if (durationInMillis <= 0) return
        POSITION_QUARTILES.forEach { (quartile, fraction) ->
            if (adPositionInMillis >= durationInMillis * fraction && reported.add(quartile)) {
                onQuartileReached(quartile, adData, adBreak)
            }
        }
    }

    fun reportAdEnded(
        onQuartileReached: (QuartileEvent, AdData, AdBreakData) -> Unit,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        if (reported.add(QuartileEvent.VIEWED_TO_COMPLETION)) {
            onQuartileReached(QuartileEvent.VIEWED_TO_COMPLETION, adData, adBreak)
        }
    }

    fun reportCompanionAdEnded(
        onQuartileReached: (QuartileEvent, CompanionAd, CompanionAdBreakData) -> Unit,
        companionAdData: CompanionAd,
        companionAdBreak: CompanionAdBreakData
    ) {
        if (reported.add(QuartileEvent.VIEWED_TO_COMPLETION)) {
            onQuartileReached(QuartileEvent.VIEWED_TO_COMPLETION, companionAdData, companionAdBreak)
        }
    }

    private companion object {
        val POSITION_QUARTILES = listOf(
            QuartileEvent.FIRST_QUARTILE to 0.25,
            QuartileEvent.MID_POINT to 0.5,
            QuartileEvent.THIRD_QUARTILE to 0.75,
        )
    }
}
