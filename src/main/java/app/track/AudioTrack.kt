/*
 * Properties of an audio track, plus a flag for hidden tracks.
 */
package app.track

interface AudioTrack: Track {
    val label: String
    val channelCount: Int
    val isHidden: Boolean
    val bitrate: Int
    val sampleRate: Int
    val codecs: String?
}
