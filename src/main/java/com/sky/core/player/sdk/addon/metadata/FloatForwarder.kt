/*
 * Forwards the frame rate fixed at construction to withFrameRate along with the metadata,
 * returning that call's result.
 */
package com.sky.core.player.sdk.addon.metadata

internal class FloatForwarder<T : Any>(private val frameRate: Float): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(updater: PlaybackMetadataUpdater<T>, metadata: T): T {
        return updater.withFrameRate(metadata, frameRate)
    }
}
