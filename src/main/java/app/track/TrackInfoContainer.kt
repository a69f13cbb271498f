/*
 * Stores the known tracks: video, text and audio lists in concurrent maps keyed by id, one default
 * track per type, and a separately set active audio track. addTrack fills the lists, while
 * setTrack and setActiveAudioTrack set the single tracks. Readers get copied lists, or lookups by
 * type and id. clear resets everything at once.
 */
package app.track

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import strings.StringDecoder

class TrackInfoContainer {

    companion object {
        private val logTag: String? = null

        init {
            StringDecoder.initialize(TrackInfoContainer::class.java, 772)
        }
    }

    /** Tracks that only exist in one instance per type */
    private val tracksByType = ConcurrentHashMap<TrackType, Track>()

    /** Audio track set through [setActiveAudioTrack], kept apart from [tracksByType] and the audio track list. */
    private var activeAudioTrack: AudioTrack? = null

    private val videoTracks = ConcurrentHashMap<String, VideoTrackInfo>()

    private val textTracks = ConcurrentHashMap<String, TextTrack>()

    private val audioTracks = ConcurrentHashMap<String, AudioTrack>()

    fun addTrack(track: Track) {
        // The first matching type wins, and a track whose id is already stored replaces the old
        // one; any other track is only logged.
        when (track) {
            is VideoTrackInfo -> videoTracks[track.id] = track
            is TextTrack -> textTracks[track.id] = track
            is AudioTrack -> audioTracks[track.id] = track
            else -> Log.d(logTag, StringDecoder.decode(30188) + track)
        }
    }

    fun clear() {
        tracksByType.clear()
        activeAudioTrack = null
        videoTracks.clear()
        textTracks.clear()
        audioTracks.clear()
    }

    fun getAudioTracks(): List<AudioTrack> =
        audioTracks.values.toList()

    fun getTextTracks(): List<TextTrack> =
        textTracks.values.toList()

    fun getVideoTracks(): List<VideoTrackInfo> =
        videoTracks.values.toList()

    fun <T : Track> getTrack(type: TrackType): T? = tracksByType[type] as? T

    fun getActiveAudioTrack() = activeAudioTrack

    /**
     * Looks only in the three id-keyed lists; any other type gives null.
     */
    fun findTrack(
        type: TrackType,
        id: String
    ): Track? = when(type) {
        TrackType.VIDEO -> videoTracks[id]
        TrackType.TEXT -> textTracks[id]
        TrackType.AUDIO -> audioTracks[id]
        else -> null
    }

    internal fun setTrack(trackType: TrackType, track: Track?) {
        // ConcurrentHashMap takes no null values, so a null track removes the type's entry
        // instead.
        track?.let { tracksByType[trackType] = track } ?: run { tracksByType.remove(trackType) }
    }

    fun setActiveAudioTrack(track: AudioTrack) {
        activeAudioTrack = track
    }
}
