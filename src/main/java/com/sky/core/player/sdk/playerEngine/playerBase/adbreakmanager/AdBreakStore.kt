package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData

/**
 * Interface for managing a store of ad breaks.
 *
 * This interface provides basic operations for storing and retrieving a list of ad breaks.
 */
interface AdBreakStore {

    /**
     * The list of ad breaks stored in the data source.
     */
    var adBreaks: List<AdBreakData>

    /**
     * Clears the current list of ad breaks.
     */
    fun clear()
}
