/*
 * Wraps a media3 Format and its track reference as an audio track, copying the fields when
 * constructed. A missing mime type or label falls back to a decoded default string. The id is the
 * reference's hash, so equal references give equal ids.
 */
package app.track

import androidx.media3.common.Format
import strings.StringDecoder

data class AudioTrackFormat(
    override val format: Format,
    override val trackData: TrackReference,
    override val isHidden: Boolean = false
) : AudioTrack, SelectableTrack {
    override val mimeType = format.sampleMimeType ?: StringDecoder.decode(29930)
    override val id: String = trackData.hashCode().toString()
    override val language: String? = format.language
    override val channelCount: Int = format.channelCount
    override val label = format.label ?: format.id ?: StringDecoder.decode(29930)
    override val sampleRate: Int = format.sampleRate
    override val bitrate: Int = format.bitrate
    override val codecs: String? = format.codecs

}
