package com.comcast.helio.source.progressive

import android.net.Uri
import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.comcast.helio.source.MediaSourceProvider
import strings.StringDecoder

/**
 * A [MediaSourceProvider] that creates [ProgressiveMediaSource] presentations
 * @param manifestUrl the url of the manifest
 * @param progressiveMediaSourceFactory the creator of the [ProgressiveMediaSource] object
 * @param handler an android `Handler` to be used for logging
 * @param listener an [MediaSourceEventListener] to be used for logging
 */
class ProgressiveMediaSourceProvider internal constructor(private val manifestUrl: String,
                                                          private val progressiveMediaSourceFactory: ProgressiveMediaSource.Factory,
                                                          private val handler: Handler,
                                                          private val listener: MediaSourceEventListener
) :
    MediaSourceProvider<MediaSource> {
    /**
     * Each call creates a new source with the listener attached. Events are delivered on the
     * handler's thread.
     */
    override fun getMediaSource(): MediaSource {
        val mediaSource = progressiveMediaSourceFactory.createMediaSource(
            MediaItem.Builder()
                .setUri(Uri.parse(manifestUrl))
                .setMimeType(StringDecoder.lookup(2323))
                .build()
        )

        mediaSource.addEventListener(handler, listener)

        return mediaSource
    }
}
