package app.track

import androidx.media3.common.C
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.analytics.AnalyticsListener

/**
 * Base implementation for managing tracks.
 */
open class TrackManager(private val trackInfoContainer: TrackInfoContainer) : AnalyticsListener {

    /**
     * Override this method to track what tracks are available.
     *
     * @return true or false
     */
    open fun shouldIgnoreTracks(): Boolean = false

    /**
     * Override this method to set the audio to create the audio track.
     *
     * @return true or false
     */
    open fun shouldSelectAudio(trackData: TrackReference): Boolean = false

    /**
     * Override this method to track when track is selected.
     */
    open fun onTrackSelected(trackType: TrackType, track: SelectableTrack) {}

    /**
     * Override this method to track if the track could be created.
     */
    open fun shouldSkipTrack(group: Tracks.Group, trackIdx: Int): Boolean = false

    // Implementation of AnalyticsListener

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        // When ignored, the container keeps whatever tracks the previous change left in it.
        if (shouldIgnoreTracks()) {
            return
        }
        // Cleared before refilling so tracks from an earlier change don't remain alongside the new
        // set.
        trackInfoContainer.clear()
        for (group in tracks.groups) {
            val id = group.mediaTrackGroup
            for (i in 0 until group.length) {
                if (shouldSkipTrack(group, i)) {
                    continue
                }
                val format = group.getTrackFormat(i)
                val trackData = TrackReference(id, i)
                val trackPair: Pair<TrackType, Track>? = when (group.type) {
                    // Groups of type C.TRACK_TYPE_DEFAULT are listed as video tracks.
                    C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_DEFAULT -> TrackType.VIDEO to VideoTrack(format, trackData)
                    // The result of shouldSelectAudio is stored in the audio track when it is
                    // created.
                    C.TRACK_TYPE_AUDIO -> TrackType.AUDIO to AudioTrackFormat(format, trackData, shouldSelectAudio(trackData))
                    C.TRACK_TYPE_TEXT -> TrackType.TEXT to TextTrackFormat(format, trackData)
                    else -> null
                }
                // Groups of any other type produce no entry and no callback.
                if (trackPair != null) {
                    val (type, track) = trackPair
                    trackInfoContainer.addTrack(track)
                    // A track becomes active only when both checks hold; if several do, the last
                    // one in group order wins.
                    if (group.isTrackSupported(i) && group.isTrackSelected(i)) {
                        // Set as active track if it's selected
                        trackInfoContainer.setTrack(type, track)
                    }
                    // Called for every track added, whether or not it was made active.
                    onTrackSelected(type, track as SelectableTrack)
                }
            }
        }
    }
}
