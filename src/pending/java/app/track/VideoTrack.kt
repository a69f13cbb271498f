package app.track

import androidx.media3.common.Format
import strings.StringDecoder

/**
 * Video track for a media playable content.
 */
internal data class VideoTrack(private val trackFormat: Format,
                               override val trackData: TrackReference) : VideoTrackInfo, SelectableTrack {

  /**
   * The getters below read the format on each access, while label, id and language are fixed at
   * construction.
   */
  override val format: Format
    get() = trackFormat

  /**
   * label and id share one fallback string, so neither is ever null.
   */
  override val label: String = trackFormat.r2 ?: StringDecoder.decode(32355)

  override val id: String = trackFormat.t ?: StringDecoder.decode(32355)

  /**
   * language stays null when the format has none.
   */
  override val language: String? = trackFormat.X
  override val channelCount: Int
    get() = trackFormat.m2

  override val width: Int
    get() = trackFormat.w2

  override val height: Int
    get() = trackFormat.x2
}
