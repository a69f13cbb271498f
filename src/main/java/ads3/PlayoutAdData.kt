/*
 * Pairs a playout response with the ad breaks that accompany it.
 */
package ads3

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

data class PlayoutAdData(
    val playoutResponseData: CommonPlayoutResponseData,
    val adBreakDataHolder: AdBreaks
)
