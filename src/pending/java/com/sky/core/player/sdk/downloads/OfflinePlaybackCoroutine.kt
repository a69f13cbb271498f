/*
 * Subscribes to the event stream with a handler that passes each event to one
 * OfflinePlaybackItemCoroutine bound to the manager.
 */
package com.sky.core.player.sdk.downloads

@Suppress("MemberVisibilityCanBePrivate")
internal class OfflinePlaybackCoroutine internal constructor(
    private val eventStream: DownloadEventStream,
    private val manager: DownloadManagerImpl,
) {
    suspend operator fun invoke() {
        val handler = OfflinePlaybackItemCoroutine(manager)
        eventStream.subscribe { event -> handler(event) }
    }
}
