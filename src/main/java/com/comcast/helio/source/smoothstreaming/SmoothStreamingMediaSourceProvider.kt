/*
 * Builds a Smooth Streaming media source for one playlist URL through the given
 * SsMediaSource.Factory and attaches the load-state logger to it.
 */
package com.comcast.helio.source.smoothstreaming

import android.net.Uri
import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import cl.i_2
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.MediaSourceProvider

class SmoothStreamingMediaSourceProvider(private val playlistUrl: String,
                                         private val ssMediaSourceFactory: SsMediaSource.Factory,
                                         private val handler: Handler,
                                         private val listener: LoadStateEventLogger)
    : MediaSourceProvider<SsMediaSource> {
    /**
     * Each call parses the URL again and creates a new MediaItem and a new SsMediaSource, so
     * repeated calls return separate sources, each with its own listener registered to be called
     * on the handler's thread.
     */
    override fun getMediaSource(): SsMediaSource =
        ssMediaSourceFactory.createMediaSource(MediaItem.Builder().setUri(Uri.parse(playlistUrl)).setMimeType(i_2.a(4786)).build())
                .also {
                    it.addEventListener(handler,listener)
                }
}
