/*
 * Carries out track selection control by logging each request and forwarding it to a
 * TrackSelectionHelper; track state is the TrackSelectionState given at construction, and the
 * audio channel count is read from the TrackInfoContainer. Log texts come from StringDecoder,
 * whose strings are loaded in the companion's init before any decode call. Tracks that are not
 * SelectableTrack are logged as warnings and never reach the helper.
 */
package com.comcast.helio.player.wrappers

import android.util.Log
import strings.StringDecoder
import app.track.AudioTrack
import app.track.SelectableTrack
import app.track.Track
import app.track.TrackInfoContainer
import app.track.TrackSelectionController
import app.track.TrackSelectionHelper
import app.track.TrackSelectionState
import app.track.TrackType

internal class HelioTrackWrapper(
    private val trackProvider: TrackSelectionState,
    private val trackInfoContainer: TrackInfoContainer,
    private val trackSelectionHelper: TrackSelectionHelper
) : TrackSelectionController {

    companion object {
        private val TAG: String? = null

        init {
            // The companion init runs when the class is first initialized, so the strings are
            // loaded before any instance method decodes a message.
            StringDecoder.loadStrings(HelioTrackWrapper::class.java, 1135)
        }
    }

    override fun setTrackDisabled(isDisabled: Boolean) {
        Log.d(TAG, StringDecoder.decode(36647) + isDisabled)
        trackSelectionHelper.setTrackDisabled(isDisabled)
    }

    override val trackState: TrackSelectionState
        get() = trackProvider

    override fun getMaxAudioChannels(): Int {
        // The cast throws if a non-null track is not an AudioTrack. A missing track yields 0.
        val track = trackInfoContainer.getTrack(TrackType.AUDIO) as AudioTrack?
        return if (track != null) {
            track.channelCount
        } else {
            0
        }
    }

    override fun setPreferredAudioLanguages(languages: List<String>) {
        Log.d(TAG, StringDecoder.decode(36649) + languages)
        trackSelectionHelper.setPreferredAudioLanguages(languages)
    }

    override fun setPreferredTextLanguage(language: String?) {
        // A null language selects a different log message, but null is still forwarded to the
        // helper unchanged.
        Log.d(TAG, if (language != null) StringDecoder.decode(36653) + language else StringDecoder.decode(36654))
        trackSelectionHelper.setPreferredTextLanguage(language)
    }

    override fun setMaxAudioChannelCount(maxAudioChannelCount: Int) {
        Log.d(TAG, StringDecoder.decode(36655) + maxAudioChannelCount)
        trackSelectionHelper.setMaxAudioChannelCount(maxAudioChannelCount)
    }

    /**
     * selectTrack hands the track to the helper's setTrackOverride, whereas addTrackOverride below
     * hands it to the helper's selectTrack.
     */
    override fun selectTrack(track: Track) {
        if (track is SelectableTrack) {
            Log.d(TAG, StringDecoder.decode(36651) + track)
            trackSelectionHelper.setTrackOverride(track)
        } else {
            Log.w(TAG, StringDecoder.decode(36652) + track)
        }
    }

    override fun addTrackOverride(track: Track) {
        if (track is SelectableTrack) {
            Log.d(TAG, StringDecoder.decode(36657) + track)
            trackSelectionHelper.selectTrack(track)
        } else {
            Log.w(TAG, StringDecoder.decode(36658) + track)
        }
    }
}
