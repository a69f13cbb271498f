package app.mediasource

import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ConcatenatingMediaSource

/**
 * A media source provider that provides a media source that concatenates multiple sources.
 *
 * @param mediaSource The underlying concatenating media source.
 */
class ConcatenatingMediaSourceProvider(
        private val mediaSource: ConcatenatingMediaSource
) : MediaSourceProvider {
    /**
     * Exposes the concatenating source itself as the single item.
     */
    override val mediaSources: List<MediaSource>
        get() = listOf(mediaSource)

    /**
     * Appends every source of each provider to the concatenating media source.
     *
     * @param sources The source providers.
     */
    fun addSources(sources: List<MediaSourceProvider>) {
        sources.forEach { mediaSource.addMediaSources(it.mediaSources) }
    }

    /**
     * Removes the first source of each provider from the concatenating media source.
     *
     * @param sources The source providers.
     */
    fun removeSources(sources: List<MediaSourceProvider>) {
        sources.forEach {
            // Only each provider's first source is removed; providers with no sources are
            // skipped.
            it.mediaSources.firstOrNull()?.let { source ->
                (0 until mediaSource.size).firstOrNull { i -> mediaSource.getMediaSource(i) == source }
                    ?.let { i -> mediaSource.removeMediaSource(i) }
            }
        }
    }

    fun release() {
        mediaSource.clear()
    }
}
