/*
 * Pairs a list of AdBreak values with optional details of an errored ad.
 */
package ads.preroll

import com.comcast.helio.ads.AdBreak

data class HelioAdBreakData(
    val helioAdBreaks: List<AdBreak>,
    val helioErroredAdData: HelioErroredAdData? = null
)
