/*
 * Filters tracks in a single pass: audio and text tracks pass through, image tracks are dropped,
 * and at most one VideoTrack and one VideoTrack2 are kept in locals and added afterwards. The
 * result is then passed to onSuccess.
 */
package com.sky.core.player.sdk.common.downloads

import com.sky.core.player.sdk.common.SingleShotCallback

class MaxBitRateTrackSelector(
    private val maxVideoBitrate: Int = Int.MAX_VALUE,
) : TrackSelector {
    override fun selectTracks(
        tracks: Set<Track>,
        selection: SingleShotCallback<Set<Track>, Exception>,
    ) {
        val generatedTracks = buildSet<Track> {
            var videoTrack: VideoTrack? = null
            var videoTrack2: VideoTrack2? = null

            tracks.forEach { track ->
                when (track) {
                    is AudioTrack, is TextTrack -> add(track)

                    is ImageTrack -> Unit

                    // Keeps the highest bitrate that does not exceed the maximum
                    is VideoTrack2 -> {
                        val current = videoTrack2
                        // With a cap of 3000, a current 5000 is replaced by 2000 because it
                        // exceeds the cap. A later 2500 then replaces 2000, but 4000 does not. An
                        // over-cap first track stays if no track under the cap follows.
                        if (current == null ||
                            (
                                (current.bitrate <= track.bitrate || current.bitrate > maxVideoBitrate) &&
                                    track.bitrate <= maxVideoBitrate
                            )
                        ) {
                            videoTrack2 = track
                        }
                    }

                    // Keeps the widest track
                    is VideoTrack -> {
                        val current = videoTrack
                        // The comparison is strictly greater, so equal widths keep the first track
                        // seen.
                        if (current == null || track.width > current.width) {
                            videoTrack = track
                        }
                    }
                }
            }

            videoTrack?.let { add(it) }
            videoTrack2?.let { add(it) }
        }

        selection.onSuccess(generatedTracks)
    }
}
