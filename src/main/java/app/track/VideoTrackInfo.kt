package app.track

/**
 * Video track tied to the track selector.
 */
interface VideoTrackInfo : Track {
  /**
   * VideoTrack reads these from the format on each access rather than caching them.
   */
  val width: Int
  val height: Int
  val channelCount: Int
}
