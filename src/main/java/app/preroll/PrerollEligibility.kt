/*
 * Returns true only when the playout is a single live event, its ad instructions (after orDefault)
 * have daiMidRollEnabled set, and sessionOptions has isFrameAdsEnabled equal to true. A null
 * sessionOptions yields false. The checks run in that order and stop at the first false one.
 */
package app.preroll

import ads.tracking.AdsConfiguration
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2.Companion.orDefault
import strings.StringDecoder

class PrerollEligibility {
    companion object {
        private val tag: String? = null

        init {
            StringDecoder.a(PrerollEligibility::class.java, 9)
        }

        /** True only for single live events enabled both by the ad instructions and by the session options. */
        fun isEligible(
            sessionOptions: AdsConfiguration?,
            playoutResponse: CommonPlayoutResponseData,
        ): Boolean =
            playoutResponse.playbackType == CommonPlaybackType.SingleLiveEvent &&
                playoutResponse.adInstructions.orDefault().daiMidRollEnabled &&
                sessionOptions?.isFrameAdsEnabled == true
    }
}
