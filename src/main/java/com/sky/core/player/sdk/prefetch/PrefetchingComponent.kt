package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.HardwareCapabilities
import app.download.PlayoutResponse
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Will create and start prefetching.
 *
 * @param playoutResponse the result of the playout call
 * @param bookmarkMs the bookmark value in milliseconds
 *
 * @param cacheDurationFromBookmarkMs the duration to prefetch, counted from bookmarkMs.
 * @param prefetchManager the manager that performs the prefetch
 * @param minVideoQualityCap minimum video quality cap that is preferred for prefetching.
 * @param capabilities device's playback capabilities
 * @param enableAudioTrackFiltering whether audio track filtering is enabled
 */
class PrefetchingComponent(
    private val playoutResponse: PlayoutResponse,
    private val bookmarkMs: Long,
    private val cacheDurationFromBookmarkMs: Long,
    private val prefetchManager: PrefetchManager,
    private val minVideoQualityCap: VideoQualityCap,
    private val capabilities: HardwareCapabilities,
    private val enableAudioTrackFiltering: Boolean,
) : PrefetchController {

    /**
     * Uses the runtime class's simple name as the log tag.
     */
    private val TAG = this.javaClass.simpleName
    /**
     * Atomic so a stop() on one thread is seen by whichever thread runs the manager's result
     * callback.
     */
    private val stopped = AtomicBoolean(false)

    override fun start(
        prefetchEventListener: PrefetchEventListener?,
        callback: (PrefetchResult) -> Unit,
    ) {
        // Every result is logged, even after stop(); only forwarding to the caller is gated.
        prefetchManager.prefetch(
            playoutResponse = playoutResponse,
            bookmarkMs = bookmarkMs,
            cacheDurationFromBookmarkMs = cacheDurationFromBookmarkMs,
            prefetchEventListener = prefetchEventListener,
            minVideoQualityCap = minVideoQualityCap,
            enableAudioTrackFiltering = enableAudioTrackFiltering,
            capabilities = capabilities,
        ) { result ->
            when (result) {
                is PrefetchResult.Success -> CvLogger.info(TAG) { cl.i_2.a(8284) }
                is PrefetchResult.Failure -> CvLogger.error(
                    TAG,
                    result.exception,
                ) { cl.i_2.a(8226) }
                is PrefetchResult.Loaded -> CvLogger.info(TAG) { cl.i_2.a(8259) }
            }

            // Results are no longer delivered once stop() has been called.
            if (!stopped.get()) {
                callback(result)
            }
        }
    }

    override fun stop() {
        // Set before clearing the cache, so results reported while clearing are already withheld
        // from the caller.
        stopped.set(true)
        prefetchManager.clearCache(true)
    }

    companion object {

        @Suppress("unused")
        const val DEFAULT_TIMEOUT_MS = 0L

        @Suppress("unused")
        const val DEFAULT_RETRY_MS = 0L

        @Suppress("unused")
        const val DEFAULT_DELAY_MS = 0L
    }
}
