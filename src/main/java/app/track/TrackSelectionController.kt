package app.track

/**
 * Allow control the track selector from outside of class.
 *
 */
interface TrackSelectionController {
  /**
   * Access to the track selection state.
   */
  val trackState: TrackSelectionState

  /**
   * Set text track as disable or not.
   */
  fun setTrackDisabled(isDisabled: Boolean = true)

  /**
   * Set a preferred audio language for selection.
   */
  fun setPreferredAudioLanguages(languages: List<String>)

  /**
   * Set a preferred text language for selection.
   */
  fun setPreferredTextLanguage(language: String?)

  /**
   * Set max audio channels for selection
   */
  fun setMaxAudioChannelCount(maxAudioChannelCount: Int)

  /**
   * Gets the max audio channels for selection
   */
  fun getMaxAudioChannels(): Int

  /**
   * Add an override to be applied to the selector.
   */
  fun addTrackOverride(track: Track)

  /**
   * Takes any Track. Calling setTrackDisabled() with no argument disables text, because its
   * default is true.
   */
  fun selectTrack(track: Track)
}
