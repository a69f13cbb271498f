package com.comcast.helio.source.smoothstreaming

import android.net.Uri
import androidx.media3.common.util.Util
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
        if (manifestObj != null && manifestObj.durationUs != lastStartTimeUs) {
            // Posted before any language filtering, so it also fires for manifests returned
            // unchanged.
            eventSubscriptionManager.post(MediaDuration(Util.usToMs(manifestObj.durationUs)))
            lastStartTimeUs = manifestObj.durationUs
        }

        if (filterUnsupportedLanguages.isEmpty()) return manifestObj

        var foundTrackToFilter = false
        // Scan first so a manifest with nothing to drop is returned as parsed, without a rebuild.
        for (track in manifestObj.streamElements) {
            // Exact, case-sensitive match against the filter list.
            if(track.language in filterUnsupportedLanguages) {
                foundTrackToFilter = true
                break
            }
        }
        if (!foundTrackToFilter) return manifestObj

        // Kept elements stay in their original order. If every element matches, the rebuilt
        // manifest has none.
        val newStreamElements = arrayListOf<SsManifest.StreamElement>()
        for (streamElement in manifestObj.streamElements) {
            if (streamElement.language !in filterUnsupportedLanguages) {
                newStreamElements.add(streamElement)
            }
        }

        // The sentinel -9223372036854775807 is replaced with 0 before rebuilding.
        val newStartTime = if (manifestObj.durationUs == -9223372036854775807L) 0L else manifestObj.durationUs
        val newDuration = if (manifestObj.dvrWindowLengthUs == -9223372036854775807L) 0L else manifestObj.dvrWindowLengthUs

        return SsManifest(
            manifestObj.majorVersion,
            manifestObj.minorVersion,
            1000000L,
            newStartTime,
            newDuration,
            manifestObj.lookAheadCount,
            manifestObj.isLive,
            manifestObj.protectionElement,
            newStreamElements.toTypedArray()
        )
    }
}
