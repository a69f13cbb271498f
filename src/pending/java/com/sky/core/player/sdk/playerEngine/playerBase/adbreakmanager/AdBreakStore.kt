package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import addata.AdBreak

/**
 * Interface for managing a store of ad breaks.
 *
 * This interface provides basic operations for storing and retrieving a list of ad breaks.
 */
internal interface AdBreakStore {

    /**
     * The list of ad breaks stored in the data source.
     */
    var adBreaks: List<AdBreak>

    /**
     * Clears the current list of ad breaks.
     */
    fun clear()
}
