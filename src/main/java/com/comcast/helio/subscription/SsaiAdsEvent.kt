/*
 * Event wrapping a list of PeriodEvent entries; ssaiAds2 returns that same list.
 */
package com.comcast.helio.subscription

data class SsaiAdsEvent(val ssaiAdsArray: List<PeriodEvent>) : Event() {
    val ssaiAds2: List<PeriodEvent> get() = ssaiAdsArray
}
