package app.track

/**
 * Interface to share the state of the tracks.
 *
 */
interface TrackSelectionState {
  /**
   * Gets the available video track list.
   */
  val videoTracks: List<VideoTrackInfo>

  /**
   * Gets the selected video track.
   */
  val selectedVideoTrack: VideoTrackInfo?

  /**
   * Gets the available audio track list.
   */
  val audioTracks: List<AudioTrack>

  /**
   * Gets the default selected audio track.
   */
  val defaultAudioTrack: AudioTrack?

  val defaultVideoTrack: AudioTrack?

  /**
   * Gets the available text track list.
   */
  val textTracks: List<TextTrack>

  /**
   * Gets the default selected text track.
   */
  val defaultTextTrack: TextTrack?
}
