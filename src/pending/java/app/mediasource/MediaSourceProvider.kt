package app.mediasource

import androidx.media3.exoplayer.source.D_2

/**
 * A provider for a media source.
 */
interface MediaSourceProvider {
    /**
     * The provided sources.
     */
    val mediaSources: List<D_2>
}
