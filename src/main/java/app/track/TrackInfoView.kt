/*
 * Read-only TrackSelectionState over a TrackInfoContainer. Each property calls the container on
 * every read, so results follow later changes and the list properties return fresh copies.
 */
package app.track

internal class TrackInfoView(private val trackInfo: TrackInfoContainer) : TrackSelectionState {
    override val videoTracks get() = trackInfo.getVideoTracks()

    override val audioTracks get() = trackInfo.getAudioTracks()

    override val defaultAudioTrack get() = trackInfo.getTrack<AudioTrack>(TrackType.AUDIO)

    override val defaultVideoTrack get() = trackInfo.getActiveAudioTrack()

    override val textTracks get() = trackInfo.getTextTracks()

    override val defaultTextTrack get() = trackInfo.getTrack<TextTrack>(TrackType.TEXT)

    override val selectedVideoTrack get() = trackInfo.getTrack<VideoTrackInfo>(TrackType.VIDEO)

}
