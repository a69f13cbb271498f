package com.comcast.helio.source.smoothstreaming

import android.net.Uri
import androidx.media3.common.util.Q_2
import androidx.media3.exoplayer.smoothstreaming.manifest.SsManifest
import androidx.media3.exoplayer.smoothstreaming.manifest.SsManifestParser
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.MediaDuration
import java.io.InputStream

/**
 * A smooth parser that can filter out certain languages from the
 * parsed manifest, using the filterUnsupportedLanguages list. It
 * also dispatches a [MediaDuration] event when the stream start
 * time changes.
 * @param parser the smooth parser that does the parsing for us
 * @param filterUnsupportedLanguages descriptions of languages to filter out
 */
internal class HelioSsManifestParser(private val parser: SsManifestParser,
                                     private val eventSubscriptionManager: EventSubscriptionManager,
                                     private val filterUnsupportedLanguages: List<String>): ParsingLoadable.Parser<SsManifest> {
    /**
     * Kept across parse calls. The first manifest whose g is 0 posts no MediaDuration.
     */
    private var lastStartTimeUs = 0L

    override fun parse(uri: Uri, inputStream: InputStream): SsManifest {
        val manifestObj = parser.parse(uri, inputStream)

        // Send event about start time changing
        if (manifestObj != null && manifestObj.g != lastStartTimeUs) {
            // Posted before any language filtering, so it also fires for manifests returned
            // unchanged.
            eventSubscriptionManager.post(MediaDuration(Q_2.d2(manifestObj.g)))
            lastStartTimeUs = manifestObj.g
        }

        if (filterUnsupportedLanguages.isEmpty()) return manifestObj

        var foundTrackToFilter = false
        // Scan first so a manifest with nothing to drop is returned as parsed, without a rebuild.
        for (track in manifestObj.f) {
            // Exact, case-sensitive match against the filter list.
            if(track.i in filterUnsupportedLanguages) {
                foundTrackToFilter = true
                break
            }
        }
        if (!foundTrackToFilter) return manifestObj

        // Kept elements stay in their original order. If every element matches, the rebuilt
        // manifest has none.
        val newStreamElements = arrayListOf<SsManifest.StreamElement>()
        for (streamElement in manifestObj.f) {
            if (streamElement.i !in filterUnsupportedLanguages) {
                newStreamElements.add(streamElement)
            }
        }

        // The sentinel -9223372036854775807 is replaced with 0 before rebuilding.
        val newStartTime = if (manifestObj.g == -9223372036854775807L) 0L else manifestObj.g
        val newDuration = if (manifestObj.h == -9223372036854775807L) 0L else manifestObj.h

        return SsManifest(
            manifestObj.a,
            manifestObj.b,
            1000000L,
            newStartTime,
            newDuration,
            manifestObj.c,
            manifestObj.d,
            manifestObj.e,
            newStreamElements.toTypedArray()
        )
    }
}
