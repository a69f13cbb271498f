package app.mediasource

import androidx.media3.exoplayer.source.D_2

/**
 * A media source provider that provides a list of media sources.
 */
class ListMediaSourceProvider(
        mediaSources: List<D_2>
) : MediaSourceProvider {
    /**
     * Stored as given; this class makes no copy.
     */
    override val mediaSources: List<D_2> = mediaSources
}
