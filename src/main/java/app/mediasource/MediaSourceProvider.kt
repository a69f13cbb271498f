package app.mediasource

import androidx.media3.exoplayer.source.MediaSource

/**
 * A provider for a media source.
 */
interface MediaSourceProvider {
    /**
     * The provided sources.
     */
    val mediaSources: List<MediaSource>
}
