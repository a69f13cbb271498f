/*
 * Builds an HlsMediaSource for a single playlist URL from a shared HlsMediaSource.Factory and
 * attaches the load-state logger before returning it; each getMediaSource call creates a new
 * source.
 */
package com.comcast.helio.source.hls

import android.net.Uri
import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.hls.HlsMediaSource
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.MediaSourceProvider
import strings.StringDecoder

internal class HlsMediaSourceBuilder(
    private val playlistUrl: String,
    private val hlsMediaSourceFactory: HlsMediaSource.Factory,
    private val handler: Handler,
    private val listener: LoadStateEventLogger
): MediaSourceProvider<HlsMediaSource> {
    override fun getMediaSource(): HlsMediaSource {
        val mediaSource = hlsMediaSourceFactory.createMediaSource(
            MediaItem.Builder()
                .setUri(Uri.parse(playlistUrl))
                .setMimeType(StringDecoder.lookup(15332))
                .build()
        )

        // The handler sets the thread on which listener receives this source's load events.
        mediaSource.addEventListener(handler, listener)

        return mediaSource
    }
}
