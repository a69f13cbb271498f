/*
 * Gives a track its media3 format and the reference that locates it.
 */
package app.track

import androidx.media3.common.Format

interface SelectableTrack {
    val trackData: TrackReference
    val format: Format
}
