/*
 * Event with the same two string fields as AdBreakInfo.
 */
package com.comcast.helio.subscription

data class AdIdentifiers(val adBreakId: String, val adId: String) : Event()
