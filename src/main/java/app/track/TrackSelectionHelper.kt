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
        .setPreferredAudioLanguage(language)
        .also(trackSelector::setParameters)
  }

  /**
   * Set a preferred audio languages for selection.
   *
   * @see DefaultTrackSelector.setParameters
   */
  fun setPreferredAudioLanguages(languages: List<String>) {
    trackSelector.buildUponParameters()
        .setPreferredAudioLanguages(*languages.toTypedArray())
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
        .setPreferredTextLanguage(language)
        .also(trackSelector::setParameters)
  }

  /**
   * The count is passed through unchecked; no range is enforced here.
   */
  fun setMaxAudioChannelCount(maxAudioChannelCount: Int) {
    trackSelector.buildUponParameters()
            .setMaxAudioChannelCount(maxAudioChannelCount)
            .also(trackSelector::setParameters)
  }

  /**
   * Add an override to be applied to the selector.
   */
  fun setTrackOverride(track: SelectableTrack) {
    // The track's group and its index within that group name the track to pin.
    val properties = track.trackData
    trackSelector.buildUponParameters()
        .clearOverridesOfType(properties.trackGroup.type)
        .addOverride(TrackSelectionOverride(properties.trackGroup, listOf(properties.trackIndex)))
        .also(trackSelector::setParameters)
  }


  fun selectTrack(track: SelectableTrack) {
    val properties = track.trackData
    // The override added last names this group with a one-element index list, so it pins selection
    // to just that track within the group.
    trackSelector.buildUponParameters()
            .setTrackTypeDisabled(properties.trackGroup.type, false)
            .clearOverridesOfType(properties.trackGroup.type)
            .addOverride(TrackSelectionOverride(properties.trackGroup, listOf(properties.trackIndex)))
            .also(trackSelector::setParameters)
  }


  /**
   * Acts on C.TRACK_TYPE_TEXT only, whatever other track types exist.
   */
  fun setTrackDisabled(isDisabled: Boolean) {
    trackSelector.buildUponParameters()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, isDisabled)
        .also(trackSelector::setParameters)
  }
}
