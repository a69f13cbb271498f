/*
 * Locates one track by its group and index; trackGroup returns group.
 */
package app.track

import androidx.media3.common.TrackGroup

data class TrackReference(val group: TrackGroup, val trackIndex: Int) {
    val trackGroup: TrackGroup get() = group
}
