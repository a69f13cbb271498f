package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.data.SessionItem

/**
 * Registry of playouts and their prefetching controllers
 */
interface PlayoutRegistry: PrefetchingControllerImpl.PrefetchListener {

    /**
     * Returns the prefetching controllers keyed by session item
     */
    fun playouts(): Map<SessionItem, PrefetchingController>

    /**
     * Returns the prefetcher for the given session item, if any
     */
    fun playoutFor(sessionItem: SessionItem): Prefetcher?
}
