/*
 * Filters and picks tracks for a selector that caps audio. On each tracks change it takes the
 * selector's eligibility map and finds the selected track whose support value maps back to a
 * group, then passes the change on to TrackManager. Audio tracks are judged by the map and other
 * tracks by device support alone. The picked audio track becomes active once it is selected.
 */
package app.track

import androidx.media3.common.C
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.comcast.helio.api.player.trackselection.AudioCappingSelectionTypeUtil
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.api.player.trackselection.TrackSupportInfo
import strings.StringDecoder

internal class CappingTrackManager(
    private val trackInfo: TrackInfoContainer, private val trackSelector: HelioTrackSelector
) : TrackManager(trackInfo) {

    /**
     * Null until the first tracks change, or when the selector has no map; while null, tracks are
     * ignored and none are skipped.
     */
    private var trackEligibility: Map<TrackGroup, Array<TrackSupportInfo>>? = null
    private var selectedAudioTrack: TrackReference? = null

    override fun shouldIgnoreTracks() = trackEligibility == null

    override fun shouldSkipTrack(group: Tracks.Group, trackIdx: Int): Boolean {
        return trackEligibility?.let { !isTrackSelectable(group, trackIdx, it) } ?: false
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        trackEligibility = trackSelector.eligibleTracks
        selectedAudioTrack = findPreferredTrack(tracks)
        // Both fields are set before the base handler runs, so any of these hooks it calls already
        // see the new tracks.
        super.onTracksChanged(eventTime, tracks)
    }

    override fun shouldSelectAudio(trackData: TrackReference): Boolean {
        // True only when the track's info gives the filter result as exactly false; a null or true
        // result, or no entry at all, gives false.
        return trackEligibility?.let { data -> isTrackEligible(trackData, data) } ?: false
    }

    override fun onTrackSelected(trackType: TrackType, track: SelectableTrack) {
        // Equality is by group and index, so only the track found by findPreferredTrack becomes
        // active.
        if (track is AudioTrack && track.trackData == selectedAudioTrack) {
           trackInfo.setActiveAudioTrack(track)
        }
    }

    /** Returns the first track whose support value resolves to renderer, group and track indices */
    private fun findPreferredTrack(tracks: Tracks): TrackReference? {
        for (group in tracks.groups) {
            for (i in 0 until group.length) {
                if (group.isTrackSelected(i)) {
                    val trackSupport = AudioCappingSelectionTypeUtil.toIndices(group.getTrackSupport(i))

                    if (trackSupport != null) {
                        val (rendererIdx, groupIdx, trackIdx) = trackSupport

                        // The return leaves the method with the first hit; a missing mapped info
                        // or group lets the scan go on.
                        trackSelector.currentMappedTrackInfo?.getTrackGroups(rendererIdx)
                            ?.get(groupIdx)?.let { group -> return TrackReference(group, trackIdx) }
                    }
                }
            }
        }

        return null
    }


    private fun isTrackEligible(
        trackData: TrackReference,
        audioTrackEligibilityInfo: Map<TrackGroup, Array<TrackSupportInfo>>
    ): Boolean {
        // Only references whose group has type 1 (audio) are accepted; any other value throws
        // IllegalArgumentException.
        require(trackData.group.type == 1) {
            StringDecoder.decode(29963)
        }

        return audioTrackEligibilityInfo[trackData.group]?.getOrNull(trackData.trackIndex)?.let {
            it.passedAudioTrackFilterOrNull == false
        } ?: false
    }


    private fun isTrackSelectable(
        trackGroup: Tracks.Group,
        trackIndex: Int,
        audioTracksEligibility: Map<TrackGroup, Array<TrackSupportInfo>>
    ): Boolean {
        return if (trackGroup.type == C.TRACK_TYPE_AUDIO) {
            // An index past the group's array gives null and so false, e.g. index 2 with an array
            // of length 2 marks the track to be skipped.
            audioTracksEligibility[trackGroup.mediaTrackGroup]?.getOrNull(trackIndex)?.let {
                return it.isSupportedWithinConstraints
            } ?: false
        } else {
            trackGroup.isTrackSupported(trackIndex, false)
        }
    }

}
