package com.sky.core.player.sdk.addon.metadata

/**
 * The frame rate Float is forwarded unchanged, with no range or NaN check here.
 */
internal class FloatForwarder<T : Any>(private val frameRate: Float): Function2<PlaybackMetadataUpdater<T>, T, T> {
    override fun invoke(p1: PlaybackMetadataUpdater<T>, p2: T): T {
        return p1.withFrameRate(p2, frameRate)
    }
}
