/*
 * Narrows the tracks offered for prefetching. Tracks are grouped by period, and each period keeps
 * all audio, text and VideoTrack entries but only one VideoTrack2, picked by the bitrate selector.
 * The union of all periods is reported through the callback. Tracks are logged at debug level
 * before and after filtering.
 */
package com.sky.core.player.sdk.prefetch

import com.comcast.helio.api.player.trackselection.BitrateSelector
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.AudioTrack
import com.sky.core.player.sdk.common.downloads.TextTrack
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.common.downloads.TrackSelector
import com.sky.core.player.sdk.common.downloads.VideoTrack2
import com.sky.core.player.sdk.cvLogger.CvLogger

class PrefetchTrackSelector(
    private val bitrateSelector: BitrateSelector,
) : TrackSelector {

    /**
     * Reports only through onSuccess; an empty input yields an empty set.
     */
    override fun selectTracks(tracks: Set<Track>, selection: SingleShotCallback<Set<Track>, Exception>) {
        tracks.forEachIndexed { index, track ->
            CvLogger.debug(cl.i_2.a(5933)) {
                "${cl.i_2.a(6290)}${index + 1}${cl.i_2.a(6291)}$track${cl.i_2.a(6292)}${track.attachment})"
            }
        }

        // Filtering per period keeps one VideoTrack2 per period; for example, two periods with
        // three VideoTrack2 each keep two.
        val filteredTracks = tracks.groupBy { it.periodIndex }
            .flatMap { filterTracks(it.value) }
            .toSet()

        filteredTracks.forEachIndexed { index, track ->
            CvLogger.debug(cl.i_2.a(5934)) {
                "${cl.i_2.a(6369)}${index + 1}${cl.i_2.a(6370)}$track${cl.i_2.a(6371)}${track.attachment})"
            }
        }

        selection.onSuccess(filteredTracks)
    }

    /**
     * Collects into a set, so duplicate tracks within a period collapse into one.
     */
    private fun filterTracks(tracks: Iterable<Track>) = mutableSetOf<Track>().also { result ->
        tracks.filterIsInstance<AudioTrack>().let(result::addAll)
        tracks.filterIsInstance<TextTrack>().let(result::addAll)
        tracks.filterIsInstance<com.sky.core.player.sdk.common.downloads.VideoTrack>().let(result::addAll)

        val videoTracks2 = tracks.filterIsInstance<VideoTrack2>()

        // Periods without VideoTrack2 skip the selector; an index outside the list would throw.
        if (videoTracks2.isNotEmpty()) {
            // The bitrate selector returns the index of the one track that is kept.
            result.add(videoTracks2[bitrateSelector.selectBitrate(videoTracks2.map { it.bitrate })])
        }
    }.toSet()
}
