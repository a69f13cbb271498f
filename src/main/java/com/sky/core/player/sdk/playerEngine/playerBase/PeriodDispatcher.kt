/*
 * Passes the captured event's ssaiAds2 to the listener's onVideoRenditionsChanged each time it
 * runs.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.SsaiAdsEvent

internal class PeriodDispatcher(
    private val event: SsaiAdsEvent
) : (PlayerEventListener) -> Unit by fun(listener) {
    listener.onVideoRenditionsChanged(event.ssaiAds2)
}
