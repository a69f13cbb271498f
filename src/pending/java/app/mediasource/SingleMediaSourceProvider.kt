package app.mediasource

import androidx.media3.exoplayer.source.D_2

/**
 * A media source provider that provides a single media source.
 */
class SingleMediaSourceProvider(
        private val mediaSource: D_2
) : MediaSourceProvider {
    /**
     * A new one-element list is built on each read.
     */
    override val mediaSources: List<D_2>
        get() = listOf(mediaSource)
}
