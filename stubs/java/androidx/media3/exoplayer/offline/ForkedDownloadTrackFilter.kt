// Stand-in for the engine's forked media3 DownloadHelper track filter (stock media3 1.8.0 has none): the SDK selects a download's tracks by their period, renderer, group and track indices.
package androidx.media3.exoplayer.offline

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

/** Tells whether the track at these indices is to be downloaded. */
fun interface DownloadTrackFilter {
    fun accept(period: Int, renderer: Int, group: Int, track: Int): Boolean
}

/**
 * Replaces the helper's selections with exactly the tracks [filter] accepts, one override per
 * track group, renderer by renderer. Call it after the helper is prepared.
 */
fun DownloadHelper.B(filter: DownloadTrackFilter): DownloadHelper {
    for (period in 0 until periodCount) {
        clearTrackSelections(period)
        val mappedTrackInfo = getMappedTrackInfo(period)
        for (renderer in 0 until mappedTrackInfo.rendererCount) {
            val groups = mappedTrackInfo.getTrackGroups(renderer)
            val overrides = (0 until groups.length).mapNotNull { group ->
                val tracks = (0 until groups.get(group).length)
                    .filter { filter.accept(period, renderer, group, it) }
                if (tracks.isEmpty()) null
                else DefaultTrackSelector.SelectionOverride(group, *tracks.toIntArray())
            }
            if (overrides.isNotEmpty()) {
                addTrackSelectionForSingleRenderer(
                    period, renderer, DownloadHelper.DEFAULT_TRACK_SELECTOR_PARAMETERS, overrides
                )
            }
        }
    }
    return this
}
