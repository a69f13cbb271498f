/*
 * Decides whether a live stream's ad breaks are all VAM pre-rolls.
 */
package com.sky.core.player.sdk.util

import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdSource
import com.sky.core.player.sdk.common.ovp.PlaybackType

object CvsdkLivePrerollUtil {

    /**
     * An empty break list gives false even for live streams, since all() alone would return true
     * for it.
     */
    fun isPrerollOnly(adBreaks: List<AdBreakData>, assetType: PlaybackType?): Boolean =
        PlaybackType.isLive(assetType) && adBreaks.isNotEmpty() && adBreaks.all { adBreak ->
            adBreak.positionWithinStream?.type == AdBreakType.PreRoll &&
                adBreak.eventSource.source == AdSource.VAM
        }
}
