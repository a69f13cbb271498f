// Stand-in for members of the engine's forked media3 DownloadHelper that stock media3 1.8.0 lacks: a track selector of the caller's choice, and access to it.
package androidx.media3.exoplayer.offline

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelector
import androidx.media3.exoplayer.upstream.BandwidthMeter

/**
 * Makes the selector a download helper chooses its tracks with, from the helper's own factory of
 * download track selections.
 */
fun interface DownloadTrackSelectorFactory {
    fun createTrackSelector(trackSelectionFactory: ExoTrackSelection.Factory): DefaultTrackSelector
}

/**
 * Has this helper choose its tracks with the selector [factory] makes. Stock media3 builds its
 * own DefaultTrackSelector privately; the fork took the factory in its constructor. Call it
 * before prepare.
 */
fun DownloadHelper.withTrackSelector(factory: DownloadTrackSelectorFactory): DownloadHelper {
    val stock = E()
    val selectionFactory = DefaultTrackSelector::class.java.getDeclaredField("trackSelectionFactory")
        .apply { isAccessible = true }
        .get(stock) as ExoTrackSelection.Factory
    val bandwidthMeter = TrackSelector::class.java.getDeclaredField("bandwidthMeter")
        .apply { isAccessible = true }
        .get(stock) as BandwidthMeter
    val selector = factory.createTrackSelector(selectionFactory)
    selector.init({}, bandwidthMeter)
    trackSelectorField.set(this, selector)
    stock.release()
    return this
}

/** The selector this helper chooses its tracks with. */
fun DownloadHelper.E(): DefaultTrackSelector = trackSelectorField.get(this) as DefaultTrackSelector

private val trackSelectorField =
    DownloadHelper::class.java.getDeclaredField("trackSelector").apply { isAccessible = true }
