package com.sky.core.player.addon.common

import ads3.PeriodEvent
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import kotlinx.coroutines.Deferred

/**
 * Handles ad-related playout operations.
 */
interface AdPlayoutHandler : PlayoutAdsLoader {

 /**
  * Processes the playout response asynchronously.
  *
  * @param playoutResponseData The initial [CommonPlayoutResponseData] to process.
  * @return A [Deferred] that completes with the resulting response data.
  */
 fun processPlayoutAsync(playoutResponseData: CommonPlayoutResponseData): Deferred<CommonPlayoutResponseData>

 /**
  * Receives the ads found in the stream manifest. Does nothing by default.
  *
  * @param manifestAds A list of [PeriodEvent]s extracted from the stream manifest.
  */
 fun setManifestAds(manifestAds: List<PeriodEvent>) {}

}
