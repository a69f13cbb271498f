/*
 * Wraps a media3 Format and its TrackReference as a video track, exposing format fields through
 * VideoTrackInfo and the reference through SelectableTrack, so selection code can pin this group
 * and index.
 */
package app.track

import androidx.media3.common.Format
import strings.StringDecoder

/**
 * Video track for a media playable content.
 */
internal data class VideoTrack(private val trackFormat: Format,
                               override val trackData: TrackReference) : VideoTrackInfo, SelectableTrack {

  override val format: Format
    get() = trackFormat

  /**
   * Label, mimeType and id are read once at construction; each falls back to the same decoded
   * string when the Format field is null.
   */
  val label: String = trackFormat.label ?: StringDecoder.decode(32355)

  override val mimeType: String = trackFormat.sampleMimeType ?: StringDecoder.decode(32355)

  override val id: String = trackFormat.id ?: StringDecoder.decode(32355)

  override val language: String? = trackFormat.language
  override val channelCount: Int
    get() = trackFormat.channelCount

  override val width: Int
    get() = trackFormat.width

  override val height: Int
    get() = trackFormat.height
}
