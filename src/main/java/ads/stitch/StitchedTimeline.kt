/*
 * Tracks a position in a stitched stream as a main-content time, optionally with the ad being
 * played. playAd fills the owned StitchedAdState and marks it set, while seekTo and reset clear
 * it, so currentAdStatus stays null until the next playAd.
 */
package ads.stitch

import ads3.AdBreakData
import ads3.AdData

class StitchedTimeline(
        private var mainContentPlaybackTimeMS: Long = 0,
        private var hasAdStatusSet: Boolean = false,
        private val adStatus: StitchedAdState = StitchedAdState()
) {

    fun playAd(
            mainContentPlaybackTimeMS: Long,
            adPlaybackTimeMS: Long,
            adBreakPlaybackTimeMS: Long,
            ad: AdData,
            adBreak: AdBreakData
    ) {
        this.mainContentPlaybackTimeMS = mainContentPlaybackTimeMS
        hasAdStatusSet = true

        adStatus.adPlaybackTimeMS = adPlaybackTimeMS
        adStatus.adBreakPlaybackTimeMS = adBreakPlaybackTimeMS
        adStatus.ad = ad
        adStatus.adBreak = adBreak
    }

    /**
     * Returns the same mutable instance each time, so a held reference sees later updates.
     */
    val currentAdStatus: StitchedAdState?
        get() = if (!hasAdStatusSet) null else adStatus

    fun getMainContentPlaybackTimeMs(): Long = mainContentPlaybackTimeMS

    fun seekTo(mainContentPlaybackTimeMS: Long) {
        // Resetting first makes every seek drop any ad status.
        reset()
        this.mainContentPlaybackTimeMS = mainContentPlaybackTimeMS
    }

    fun reset() {
        mainContentPlaybackTimeMS = 0
        hasAdStatusSet = false
        adStatus.reset()
    }

    fun setMainContentPlaybackTimeMs(mainContentPlaybackTimeMS: Long) {
        this.mainContentPlaybackTimeMS = mainContentPlaybackTimeMS
    }
}
