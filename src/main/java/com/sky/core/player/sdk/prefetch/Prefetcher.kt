package com.sky.core.player.sdk.prefetch

/**
 * Lifecycle of one prefetch: prepare, resume and release, with item exposing its current state.
 */
interface Prefetcher {

    /**
     * The current [PrefetchState2].
     */
    val item: PrefetchState2

    /**
     * Prepares the prefetch.
     */
    fun prepare()

    /**
     * Resumes the prefetch.
     */
    fun resume()

    /**
     * Releases this prefetcher.
     */
    fun release()
}
