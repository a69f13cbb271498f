package app.hls

import android.os.Handler
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.subscription.EventSubscriptionManager

/**
 * Factory class for creating [OfflineMediaSourceProvider]s from an [OfflinePlaylist].
 *
 * @param eventSubscriptionManager passed to the playlist when it creates its source factory.
 * @param drmSessionManagerProvider set on each source factory when not null.
 * @param mainHandler used to deliver events to listeners.
 */
class MediaSourceFactory(
    private val eventSubscriptionManager: EventSubscriptionManager,
    private val drmSessionManagerProvider: DrmSessionManagerProvider?,
    private val mainHandler: Handler,
) {
    /**
     * Creates an [OfflineMediaSourceProvider] from the provided [OfflinePlaylist]. Events will be
     * delivered to [listener] using [mainHandler].
     */
    fun createSource(media: OfflinePlaylist, listener: LoadStateEventLogger): OfflineMediaSourceProvider {
        val factory: MediaSource.Factory = media.createSourceFactory(eventSubscriptionManager)
        // When no provider is given, the setter is not called and the factory keeps its own DRM
        // setting.
        drmSessionManagerProvider?.let { factory.setDrmSessionManagerProvider(it) }
        // The provider builds its media item from playlistUrl, not from the playlist's
        // manifestUrl.
        return OfflineMediaSourceProvider(
            media.playlistUrl,
            factory,
            mainHandler,
            listener
        )
    }
}
