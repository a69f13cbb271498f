package app.track

import androidx.media3.common.Format
import strings.StringDecoder

data class AudioTrackFormat(
    override val format: Format,
    override val trackData: TrackReference,
    override val isHidden: Boolean = false
) : AudioTrack, SelectableTrack {
    override val mimeType = format.r2 ?: StringDecoder.decode(29930)
    /**
     * The id comes from the reference's hash, so equal references always give equal ids.
     */
    override val id: String = trackData.hashCode().toString()
    override val language: String? = format.X
    override val channelCount: Int = format.m2
    /**
     * The label tries Z, then Y, then the same decoded default as mimeType.
     */
    override val label = format.Z ?: format.Y ?: StringDecoder.decode(29930)
    override val sampleRate: Int = format.E2
    override val bitrate: Int = format.j2
    override val codecs: String? = format.o2

}
