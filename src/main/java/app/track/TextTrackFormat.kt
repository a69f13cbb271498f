package app.track

import androidx.media3.common.Format
import strings.StringDecoder

data class TextTrackFormat(
    override val format: Format,
    override val trackData: TrackReference
): TextTrack, SelectableTrack {
    override val mimeType = format.sampleMimeType ?: StringDecoder.decode(30359)
    override val id: String = trackData.hashCode().toString()
    override val language: String? = format.language
    override val label = format.label ?: format.id ?: StringDecoder.decode(30359)
    /**
     * This is true only when both bits are set, e.g. selectionFlags = 3 and roleFlags = 0x81 give
     * true, while roleFlags = 0x01 gives false.
     */
    override val isAccessible: Boolean = format.selectionFlags and 2 ==
            2 && format.roleFlags and 0x80 == 0x80
}
