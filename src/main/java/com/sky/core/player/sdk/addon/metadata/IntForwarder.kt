/*
 * Sends the stored Int bitrate and the metadata to withBitrate and returns the value it produces.
 */
package com.sky.core.player.sdk.addon.metadata

internal class IntForwarder<T : Any>(private val bitrate: Int): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withBitrate(metadata, bitrate)
    }
}
