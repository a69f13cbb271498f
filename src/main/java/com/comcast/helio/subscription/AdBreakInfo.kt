/*
 * Event subclass holding an ad break ID and an ad ID.
 */
package com.comcast.helio.subscription

data class AdBreakInfo(val adBreakId: String, val adId: String) : Event()
