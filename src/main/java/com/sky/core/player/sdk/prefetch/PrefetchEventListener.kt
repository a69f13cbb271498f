package com.sky.core.player.sdk.prefetch

/**
 * Receives state changes and progress reports for a prefetch request.
 */
interface PrefetchEventListener {
    /**
     * Called when prefetch state changes
     */
    fun onStateChanged(prefetchState: PrefetchState2)

    /**
     * Called to report prefetch progress
     */
    fun onProgress(item: String?, progress: Int)
}
