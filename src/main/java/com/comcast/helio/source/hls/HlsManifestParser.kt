package com.comcast.helio.source.hls

import android.net.Uri
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParser
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.subscription.AdManifestSource
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.Idle
import com.comcast.helio.subscription.MediaDuration
import java.io.InputStream

internal class HlsManifestParser(
    private val parser: HlsPlaylistParser,
    private val eventSubscriptionManager: EventSubscriptionManager?
): ParsingLoadable.Parser<HlsPlaylist> {
    private var lastStartTimeUs = 0L
    private var eventSent = false

    override fun parse(uri: Uri, inputStream: InputStream): HlsPlaylist {
        // The parsed playlist is always returned unchanged. With no subscription manager this
        // method only parses and posts nothing.
        val manifestObj = parser.parse(uri, inputStream)
        // If this is a media playlist and the duration changed from the last manifest's duration
        if (eventSubscriptionManager != null && manifestObj is HlsMediaPlaylist && manifestObj.durationUs != lastStartTimeUs) {
            // Send the media duration event
            val durationUs = manifestObj.durationUs
            eventSubscriptionManager.post(MediaDuration(Util.usToMs(durationUs)))
            lastStartTimeUs = durationUs
        }

        // Only media playlists post events. AdManifestSource is posted on every one, before any
        // Idle.
        if (eventSubscriptionManager != null && manifestObj is HlsMediaPlaylist) {
            val manifestSource = AdManifestSource(uri, manifestObj)
            eventSubscriptionManager.post(manifestSource)

            // Idle goes out for the first media playlist, and again for playlist types 2 and 0
            if (!eventSent || manifestObj.playlistType == 2 || manifestObj.playlistType == 0) {
                // Sending event, so consider it dispatched
                eventSent = true
                eventSubscriptionManager.post(Idle)
            }
        }

        return manifestObj
    }
}
