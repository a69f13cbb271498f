package com.sky.core.player.sdk.prefetch

/**
 * Interface to control prefetching.
 */
interface PrefetchController {

    /**
     * Starts the prefetch.
     * @param prefetchEventListener an optional event listener to get events for the prefetching
     * @param callback receives the results of the prefetching
     */
    fun start(
        prefetchEventListener: PrefetchEventListener? = null,
        callback: (PrefetchResult) -> Unit,
    )

    /**
     * Stops the prefetch.
     */
    fun stop()
}
