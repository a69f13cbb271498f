/*
 * Builds a DASH media source for plain content. The manifest URL and a decoded MIME type form the
 * MediaItem, and an optional live configuration is applied to it. The supplied factory then
 * creates the source, which receives the manifest-preference flag and the event listener before it
 * is returned.
 */
package com.comcast.helio.source.dash

import android.net.Uri
import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.setPreferLiveConfigurationFromManifest
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.comcast.helio.source.MediaSourceProvider
import strings.StringDecoder

class DashMediaSourceProvider2(
    private val manifestUrl: String,
    private val dashMediaSourceFactory: DashMediaSource.Factory,
    private val liveConfiguration: MediaItem.LiveConfiguration? = null,
    private val preferLiveConfigurationFromManifest: Boolean = false,
    private val handler: Handler,
    private val listener: MediaSourceEventListener
) : MediaSourceProvider<MediaSource> {
    override fun getMediaSource(): MediaSource {

        val uri = Uri.parse(manifestUrl)

        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMimeType(StringDecoder.decode(26879))

        // A null liveConfiguration leaves the builder's default in place.
        liveConfiguration?.let {
            mediaItem.setLiveConfiguration(it)
        }

        // Each call creates a new source, and the listener receives that source's events on the
        // handler's thread.
        return dashMediaSourceFactory.createMediaSource(mediaItem.build()).apply {
            setPreferLiveConfigurationFromManifest(preferLiveConfigurationFromManifest)
            addEventListener(handler, listener)
        }
    }

}
