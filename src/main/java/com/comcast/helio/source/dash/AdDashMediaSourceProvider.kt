/*
 * Builds a DASH media source for one ad. The content manifest URL becomes the item URI, while the
 * ad's tag URL and a key made from the break id and the ad id form the ads configuration.
 * getMediaSource assembles the MediaItem, applies the live configuration if one is given, has the
 * supplied factory create the source, and then sets the manifest-preference flag and the event
 * listener on it.
 */
package com.comcast.helio.source.dash

import android.net.Uri
import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.setPreferLiveConfigurationFromManifest
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.comcast.helio.ads.Ad
import com.comcast.helio.source.MediaSourceProvider
import strings.StringDecoder

class AdDashMediaSourceProvider(
    private val manifestUrl: String,
    private val dashMediaSourceFactory: DashMediaSource.Factory,
    private val liveConfiguration: MediaItem.LiveConfiguration? = null,
    private val preferLiveConfigurationFromManifest: Boolean = false,
    private val handler: Handler,
    private val listener: MediaSourceEventListener,
    private val adBreakId: String,
    private val ad: Ad
) : MediaSourceProvider<MediaSource> {

    override fun getMediaSource(): MediaSource {
        val uri = Uri.parse(manifestUrl)

        val adUri = Uri.parse(ad.adTagUrlValue)

        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMimeType(StringDecoder.decode(26440))
            .setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(adUri).setAdsId(AdBreakAdKey(adBreakId, ad.adIdValue)).build()
            )

        // A null liveConfiguration leaves the builder's default live configuration unchanged.
        liveConfiguration?.let {
            mediaItem.setLiveConfiguration(it)
        }
        // The flag and the listener are applied to the newly created source, so each call returns
        // a fresh source that reports load events on the handler's thread.
        return dashMediaSourceFactory.createMediaSource(mediaItem.build()).apply {
            setPreferLiveConfigurationFromManifest(preferLiveConfigurationFromManifest)
            addEventListener(handler, listener)
        }
    }

    /**
     * Serves as the ads id. As a data class, two keys built from the same break id and ad id
     * compare equal.
     */
    data class AdBreakAdKey(val adBreakId: String, val adId: String)
}
