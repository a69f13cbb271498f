/*
 * Source of ad breaks, fetched by a suspending call, plus its insertion mode.
 */
package com.comcast.helio.ads

interface SignalFetcher {
    suspend fun fetchSignals(): List<AdBreak>
    val insertionMode: InsertionMode
}
