package app.track

/**
 * TrackManager never creates a track with UNKNOWN, since no group type maps to it.
 */
enum class TrackType {
  /**
   * Not a known track type.
   */
  UNKNOWN,

  /**
   * See [C.TRACK_TYPE_AUDIO]
   */
  AUDIO,

  /**
   * See [C.TRACK_TYPE_VIDEO]
   */
  VIDEO,

  /**
   * See [C.TRACK_TYPE_TEXT]
   */
  TEXT
}
