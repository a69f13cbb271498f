/*
 * Carries the latest ad break id as an event; peekAdBreakId returns it.
 */
package com.comcast.helio.subscription

data class AdBreakIdState(val lastAdBreakId: String = cl.i_2.a(17180)) : Event() {
    fun peekAdBreakId(): String = lastAdBreakId
}
