package app.mediasource

import androidx.media3.exoplayer.source.MediaSource

/**
 * A media source provider that provides a single media source.
 */
class SingleMediaSourceProvider(
        private val mediaSource: MediaSource
) : MediaSourceProvider {
    /**
     * A new one-element list is built on each read.
     */
    override val mediaSources: List<MediaSource>
        get() = listOf(mediaSource)
}
