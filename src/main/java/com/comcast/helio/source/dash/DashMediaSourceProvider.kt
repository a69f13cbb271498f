/*
 * Turns an already parsed DashManifest into a MediaSource through the given DASH factory, with the
 * manifest location as the media item URI, and attaches a load listener on the handler.
 */
package com.comcast.helio.source.dash

import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.setPreferLiveConfigurationFromManifest
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.source.MediaSource
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.MediaSourceProvider

internal class DashMediaSourceProvider(
    private val dashManifest: DashManifest,
    private val dashMediaSourceFactory: DashMediaSource.Factory,
    private val preferLiveConfigurationFromManifest: Boolean = false,
    private val handler: Handler,
    private val listener: LoadStateEventLogger,
) : MediaSourceProvider<MediaSource> {

    override fun getMediaSource(): MediaSource {
        // The manifest location becomes the media item URI, so a manifest without a location is
        // rejected here.
        androidx.media3.common.util.Assertions.checkNotNull(dashManifest.location, cl.i_2.a(26190))

        val mediaItem = MediaItem.Builder()
            .setUri(dashManifest.location)
            .setMimeType(cl.i_2.a(26191))
            .build()

        return dashMediaSourceFactory.createMediaSource(dashManifest, mediaItem).also {
            // DashBuildStrategyFactory leaves this flag false.
            it.setPreferLiveConfigurationFromManifest(preferLiveConfigurationFromManifest)
            // Load events from this source reach the listener on the handler's thread.
            it.addEventListener(handler, listener)
        }
    }
}
