/*
 * Publish/subscribe channel for DownloadEvents, with a suspending subscriber callback.
 */
package com.sky.core.player.sdk.downloads

interface DownloadEventStream {

    fun publish(event: DownloadEvent)
    suspend fun subscribe(subscriber: suspend (value: DownloadEvent) -> Unit)
}
