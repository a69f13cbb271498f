package app.track

import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

/**
 * Helper class to allow take the actions on the track selector.
 */
internal data class TrackSelectionHelper(private val trackSelector: DefaultTrackSelector) {

  /**
   * Set a preferred audio language for selection.
   *
   * @see DefaultTrackSelector.setParameters
   */
  fun setPreferredAudioLanguage(language: String) {
    // Each setter starts from the current parameters, so earlier settings stay unless this call
    // replaces them.
    trackSelector.buildUponParameters()
        .v1(language)
        .also(trackSelector::setParameters)
  }

  /**
   * Set a preferred audio languages for selection.
   *
   * @see DefaultTrackSelector.setParameters
   */
  fun setPreferredAudioLanguages(languages: List<String>) {
    trackSelector.buildUponParameters()
        .w1(*languages.toTypedArray())
        .build()
        .also(trackSelector::setParameters)
  }

  /**
   * Set a preferred text language for selection.
   *
   * @see DefaultTrackSelector.setParameters
   */
  fun setPreferredTextLanguage(language: String?) {
    trackSelector.buildUponParameters()
        .A1(language)
        .also(trackSelector::setParameters)
  }

  /**
   * The count is passed through unchecked; no range is enforced here.
   */
  fun setMaxAudioChannelCount(maxAudioChannelCount: Int) {
    trackSelector.buildUponParameters()
            .m1(maxAudioChannelCount)
            .also(trackSelector::setParameters)
  }

  /**
   * Add an override to be applied to the selector.
   */
  fun setTrackOverride(track: SelectableTrack) {
    // Only a value read from the track's group is used; the track index plays no part here.
    val properties = track.trackData
    trackSelector.buildUponParameters()
        .J0(properties.trackGroup.Y)
        .also(trackSelector::setParameters)
  }


  fun selectTrack(track: SelectableTrack) {
    val properties = track.trackData
    // The override added last names this group with a one-element index list, so it pins selection
    // to just that track within the group.
    trackSelector.buildUponParameters()
            .L1(properties.trackGroup.Y, false)
            .J0(properties.trackGroup.Y)
            .u1(TrackSelectionOverride(properties.trackGroup, listOf(properties.trackIndex)))
            .also(trackSelector::setParameters)
  }


  /**
   * Acts on C.TRACK_TYPE_TEXT only, whatever other track types exist.
   */
  fun setTrackDisabled(isDisabled: Boolean) {
    trackSelector.buildUponParameters()
        .J0(C.TRACK_TYPE_TEXT)
        .L1(C.TRACK_TYPE_TEXT, isDisabled)
        .also(trackSelector::setParameters)
  }
}
