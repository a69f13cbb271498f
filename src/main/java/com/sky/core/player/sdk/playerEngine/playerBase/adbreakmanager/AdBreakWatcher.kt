package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData

/**
 * A store whose breaks can be swapped for watched copies, matched by identifier.
 */
interface AdBreakWatcher : AdBreakStore {
    /**
     * Update the list of ad breaks with the supplied watched ad break.
     * The ad break in [adBreaks] with the same identifier as [watchedAdBreak]
     * is replaced by [watchedAdBreak].
     */
    fun markWatched(watchedAdBreak: AdBreakData)
}
