package app.hls

import androidx.media3.common.StreamKey
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.source.MediaSource
import app.stream.ManifestSource
import com.comcast.helio.subscription.EventSubscriptionManager
import strings.StringDecoder

/**
 * Offline content that is played from a cache.
 *
 * @param cache the cache the content is read from.
 * @param streamKeys the stream keys of the cached content.
 * @property playlistUrl the URL of the playlist.
 * @param guid the identifier returned as [manifestUrl].
 */
abstract class OfflinePlaylist @JvmOverloads constructor(
    val cache: CacheDataSource.Factory,
    val streamKeys: List<StreamKey>,
    val playlistUrl: String,
    private val guid: String = StringDecoder.decode(27411),
) : ManifestSource {
    // Same value as playlistUrl, returned as the manifest.
    val playlistKey = playlistUrl

    /**
     * manifest yields playlistUrl while manifestUrl yields guid, so the two differ unless guid is
     * passed as the same string.
     */
    override val manifest: Any
        get() = playlistKey
    /**
     * All instances built without a guid report the same manifestUrl.
     */
    override val manifestUrl: String
        get() = guid

    /**
     * Creates a [MediaSource.Factory] for playback from the cache.
     */
    abstract fun createSourceFactory(
        eventSubscriptionManager: EventSubscriptionManager
    ): MediaSource.Factory
}
