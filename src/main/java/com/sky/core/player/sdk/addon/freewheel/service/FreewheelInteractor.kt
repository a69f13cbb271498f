/*
 * Adds to the tracking contract a suspending fetch that returns an ad response body, which may be
 * null.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import freewheel.data.FreewheelRequestParams

internal interface FreewheelInteractor : TrackingInteractor {
    suspend fun getAds(freewheelRequestParams: FreewheelRequestParams): String?
}
