package app.track

/**
 * A read-only view in which every getter forwards to the shared container.
 */
internal class TrackInfoView(private val trackInfo: TrackInfoContainer) : TrackSelectionState {
    override fun getVideoTracks() = trackInfo.getVideoTracks()

    override fun getAudioTracks() = trackInfo.getAudioTracks()

    /**
     * Default tracks come from the per-type slots, not from the track lists.
     */
    override fun getDefaultAudioTrack() = trackInfo.getTrack<AudioTrack>(TrackType.AUDIO)

    override fun getDefaultVideoTrack() = trackInfo.getActiveAudioTrack()

    override fun getTextTracks() = trackInfo.getTextTracks()

    override fun getDefaultTextTrack() = trackInfo.getTrack<TextTrack>(TrackType.TEXT)

    override fun getSelectedVideoTrack() = trackInfo.getTrack<VideoTrackInfo>(TrackType.VIDEO)

}
