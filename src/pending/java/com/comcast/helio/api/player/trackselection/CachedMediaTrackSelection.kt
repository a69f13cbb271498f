/*
 * Wraps adaptive track selections so that chunk choice prefers iterators whose next chunk is
 * already cached, until a shared flag turns caching off. The factory builds the adaptive
 * selections and wraps each adaptive one when the media is cached, giving every wrapper the same
 * disabled flag. Each updateSelectedTrack call either records a cached index, spends a retry, or
 * sets the flag and defers to the wrapped selection. getSelectedIndex and getSelectedFormat then
 * read that state.
 */
package com.comcast.helio.api.player.trackselection

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.chunk.MediaChunk
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import cached.CachedMedia
import content.Media
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A TrackSelection that wraps an existing track selection and, while not disabled, selects the
 * chunk whose data is already cached. When no cached chunk is found after the retries, it falls
 * back to the wrapped track selection.
 */
class CachedMediaTrackSelection(
    private val disabled: AtomicBoolean,
    private val cachedMedia: CachedMedia,
    private val trackSelection: ExoTrackSelection,
    private val bitrateSelector: BitrateSelector
) : ExoTrackSelection by trackSelection {

    /**
     * The value -1 (C.INDEX_UNSET) means there is no cached choice, so getSelectedIndex defers to
     * the wrapped selection.
     */
    private var selectedIndex: Int = -1

    /**
     * Counted per instance: getAndDecrement returns 3, 2 and 1 for the first three misses, which
     * are retries, and returns 0 on the fourth miss, which triggers the fallback.
     */
    private val remainingRetries = AtomicInteger(3)
    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: MutableList<out MediaChunk>,
        mediaChunkIterators: Array<out MediaChunkIterator>
    ) {
        (cachedMedia.cacheInfo.cache?.let { cache ->
            if (disabled.get()) {
                // A null cache, a set flag or an empty iterator array all become -1 below.
                null
            } else if (mediaChunkIterators.isEmpty()) {
                null
            } else {
                // Index of the first iterator whose next chunk is already cached
                mediaChunkIterators.indexOfFirst {
                    // next() advances every iterator it checks, so iterators up to the match have
                    // moved. A null key is replaced with a fixed string before the lookup.
                    it.next() && (it.dataSpec.key ?: cl.i_2.a(12666)) in cache.keys
                }
            }
        } ?: -1).let {
            if (!disabled.get() && it != -1) {
                Log.d(TAG, "${cl.i_2.a(12667)}$it")
                selectedIndex = it
            } else {
                // During a retry, selectedIndex keeps its previous value.
                if (!disabled.get() && remainingRetries.getAndDecrement() > 0) {
                    Log.d(TAG, "${cl.i_2.a(12668)}${remainingRetries.get()}${cl.i_2.a(12669)}")
                } else {
                    Log.d(TAG, cl.i_2.a(12670))
                    // Setting the shared flag turns off caching for every selection made by the
                    // same factory.
                    disabled.set(true)
                    selectedIndex = -1
                    // Undoes the next() calls made during the cache search, so the wrapped
                    // selection sees the iterators from their start.
                    mediaChunkIterators.forEach { it.reset() }
                    trackSelection.updateSelectedTrack(
                        playbackPositionUs,
                        bufferedDurationUs,
                        availableDurationUs,
                        queue,
                        mediaChunkIterators
                    )
                }
            }
        }
    }

    override fun getSelectedIndex() = if (selectedIndex == C.INDEX_UNSET) {
        trackSelection.selectedIndex
    } else {
        selectedIndex
    }

    override fun getSelectedFormat(): Format {
        return if (disabled.get()) {
            trackSelection.selectedFormat
        } else {
            // While caching is enabled, the format comes from bitrateSelector for the whole track
            // group, not from selectedIndex.
            bitrateSelector.createTrackSelection(trackSelection.trackGroup)
        }
    }

    class Factory(
        private val adaptiveBaseTrackSelectionFactory: AdaptiveTrackSelection.Factory,
        private val media: Media? = null,
        private val bitrateSelector: BitrateSelector
    ) : ExoTrackSelection.Factory {

        /**
         * There is one flag per factory, shared by all the wrappers it creates.
         */
        private val disabled = AtomicBoolean(false)

        override fun createTrackSelections(
            definitions: Array<out ExoTrackSelection.Definition?>,
            bandwidthMeter: BandwidthMeter,
            mediaPeriodId: MediaSource.MediaPeriodId,
            timeline: Timeline
        ): Array<out ExoTrackSelection?> {

            return adaptiveBaseTrackSelectionFactory.createTrackSelections(
                definitions,
                bandwidthMeter,
                mediaPeriodId,
                timeline
            ).map {
                // Non-adaptive and null selections pass through unwrapped.
                if (media is CachedMedia && it is AdaptiveTrackSelection) {
                    CachedMediaTrackSelection(
                        disabled,
                        media,
                        it,
                        bitrateSelector
                    )
                } else it
            }.toTypedArray()
        }
    }

    companion object {
        private val TAG: String? = null

        private const val ZERO_INT_A = 0
        private const val ZERO_INT_B = 0

        init {
            cl.i_2.a(CachedMediaTrackSelection::class.java, 534)
        }
    }
}
