/*
 * Holds the break id and ad id that name one errored ad.
 */
package ads.preroll

data class HelioErroredAdData(val adBreakId: String, val adId: String)
