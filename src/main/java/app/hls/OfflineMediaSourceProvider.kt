package app.hls

import android.net.Uri
import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.MediaSource
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.MediaSourceProvider

/**
 * A wrapper for creating a [MediaSource] instance for playback. This
 * implementation will use the [offlineMediaSourceFactory] to create an instance and register the listener.
 *
 * @param playlistUrl the URL the media item is built from.
 * @param offlineMediaSourceFactory the factory that creates the media source.
 * @param handler used for delivering event updates from the media source.
 * @param listener receives the events of the media source.
 */
class OfflineMediaSourceProvider(
    private val playlistUrl: String,
    private val offlineMediaSourceFactory: MediaSource.Factory,
    private val handler: Handler,
    private val listener: LoadStateEventLogger,
) : MediaSourceProvider<MediaSource> {
    /**
     * Every call parses the URL and creates a new media source with the
     * handler and listener applied.
     */
    override fun getMediaSource(): MediaSource {
        // Uri.parse does not validate the string, so a malformed playlistUrl is not rejected
        // here.
        val uri = Uri.parse(playlistUrl)
        return offlineMediaSourceFactory.createMediaSource(
            MediaItem
                .Builder()
                .setUri(uri)
                .build()
        ).also { it.addEventListener(handler, listener) }
    }
}
