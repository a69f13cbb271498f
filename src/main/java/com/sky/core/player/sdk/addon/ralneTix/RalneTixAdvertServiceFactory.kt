/*
 * A public factory contract whose method returns the internal RalneTixAdvertService, which is why
 * the file-level suppression is needed.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.addon.ralneTix

import app.ads.RequestConfig

interface RalneTixAdvertServiceFactory {
    fun createService(bootstrapParams: RequestConfig, isAdsOnPauseEnabled: Boolean, isFrameAdsEnabled: Boolean, isInfiniteDvrWindow: Boolean, disablePreInit: Boolean) : RalneTixAdvertService
}
