/*
 * Mutable holder for the current ad, its break and the elapsed time in each; reset restores zeros
 * and the placeholders.
 */
package ads.stitch

import ads3.AdBreakData
import ads3.AdData

class StitchedAdState(
        var adPlaybackTimeMS: Long = 0,
        var adBreakPlaybackTimeMS: Long = 0,
        var ad: AdData = defaultAd,
        var adBreak: AdBreakData = defaultAdBreak
) {

    fun reset() {
        adPlaybackTimeMS = 0
        adBreakPlaybackTimeMS = 0
        ad = defaultAd
        adBreak = defaultAdBreak
    }
}
