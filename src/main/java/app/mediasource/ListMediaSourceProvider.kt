package app.mediasource

import androidx.media3.exoplayer.source.MediaSource

/**
 * A media source provider that provides a list of media sources.
 */
class ListMediaSourceProvider(
        mediaSources: List<MediaSource>
) : MediaSourceProvider {
    /**
     * Stored as given; this class makes no copy.
     */
    override val mediaSources: List<MediaSource> = mediaSources
}
