/*
 * Customises audio track selection so several audio renderers can each receive a track group. s
 * places a qualifying group on the first audio renderer that holds no group with the same r2. w0
 * builds at most one definition per audio renderer, each matching the r2 of the default or
 * overridden choice. H runs the base selection once per audio renderer. preferredRendererIndex
 * carries the chosen renderer from one w0 call to the next.
 */
package com.comcast.helio.player.multiview

import android.content.Context
import android.util.Log
import android.util.Pair

import androidx.media3.common.C
import androidx.media3.common.F_2
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector

internal class MultiviewTrackSelector(
    context: Context,
    parameters: DefaultTrackSelector.Parameters,
    trackSelectionFactory: ExoTrackSelection.Factory,
) : DefaultTrackSelector(context, parameters, trackSelectionFactory) {

    private companion object {
        /**
         * Null until the companion's init block runs. It is the tag for the warning in s.
         */
        private val TAG: String? = null

        init {
            // Assigns TAG
            cl.i_2.a(MultiviewTrackSelector::class.java, 465)
        }
    }

    /**
     * A value of -1 means none. w0 overwrites it with the flagged entry's renderer, or -1, unless
     * the stored renderer is missing from the new selections.
     */
    private var preferredRendererIndex = -1

    private fun List<Pair<ExoTrackSelection.Definition, Int>>.containsRendererIndex(rendererIndex: Int) =
        any { it.second == rendererIndex }

    /**
     * Empty groups are skipped because they have no format 0. Only the r2 values of first formats
     * are compared.
     */
    private fun TrackGroup.containsEquivalentGroup(trackGroups: Array<TrackGroup>) =
        trackGroups.asSequence()
            .filter { it.length > 0 }
            .any { it.getFormat(0).r2 == this.getFormat(0).r2 }

    // Runs the selection once for each audio renderer, with parameters built for that renderer
    override fun H(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        params: DefaultTrackSelector.Parameters,
        outDefinitions: Array<ExoTrackSelection.Definition?>
    ) {
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.g(i) != C.TRACK_TYPE_AUDIO) continue
            // Every pass is given the same outDefinitions array.
            val audioParams = params.buildUpon().M0(i).build()
            super.H(mappedTrackInfo, audioParams, outDefinitions)
        }
    }

    override fun I(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        params: TrackSelectionParameters,
        outDefinitions: Array<ExoTrackSelection.Definition?>
    ) {
        val textParams = params.buildUpon().E(C.TRACK_TYPE_AUDIO).build()
        super.I(mappedTrackInfo, textParams, outDefinitions)
    }

    @Throws(ExoPlaybackException::class)
    override fun s(
        rendererCapabilities: Array<RendererCapabilities>,
        group: TrackGroup,
        rendererTrackGroupCounts: IntArray,
        rendererTrackGroups: Array<Array<TrackGroup>>,
        rendererFormatSupports: Array<Array<Array<IntArray>>>
    ): Int {
        // A group that is empty, or whose first format fails F_2.p, keeps the base placement.
        if (group.length == 0
            || !F_2.p(group.getFormat(0).r2)
        ) {
            return super.s(
                rendererCapabilities,
                group,
                rendererTrackGroupCounts,
                rendererTrackGroups,
                rendererFormatSupports
            )
        }

        // Example: audio renderers sit at 1 and 2. A group goes to renderer 1 unless renderer 1
        // already holds one with the same r2, in which case it goes to renderer 2. If both hold
        // one, it falls through to the warning.
        rendererCapabilities.forEachIndexed { idx, renderer ->
            if (renderer.d() == C.TRACK_TYPE_AUDIO
                && !group.containsEquivalentGroup(rendererTrackGroups[idx])
            ) {
                return idx
            }
        }

        // No audio renderer is free of an equivalent group, so the base placement is used.
        Log.w(TAG, "${cl.i_2.a(4931)}${group.id}${cl.i_2.a(4932)}")
        return super.s(
            rendererCapabilities,
            group,
            rendererTrackGroupCounts,
            rendererTrackGroups,
            rendererFormatSupports
        )
    }

    override fun w0(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        rendererFormatSupports: Array<Array<Array<IntArray>>>,
        rendererMixedMimeTypeAdaptationSupports: IntArray,
        params: DefaultTrackSelector.Parameters
    ): List<Pair<ExoTrackSelection.Definition, Int>>? {
        val trackGroupsAndRendererIndices = v0(
            mappedTrackInfo,
            rendererFormatSupports,
            rendererMixedMimeTypeAdaptationSupports,
            params
        )
        // A null from v0 ends the selection with null.
        if (trackGroupsAndRendererIndices == null) return null

        // Determine the format of the candidate group.
        var defaultGroupAndRendererIndex: Pair<ExoTrackSelection.Definition, Int> = trackGroupsAndRendererIndices
        // The default choice's first format and renderer index are the starting point. Overrides
        // found below replace them, and the last match scanned wins.
        var formatIfAugmentationAllowed: Format = defaultGroupAndRendererIndex.first.group.getFormat(0)
        var rendererIndexWithSelectionOverride: Int? = defaultGroupAndRendererIndex.second
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.g(i) != C.TRACK_TYPE_AUDIO) continue
            val rendererTrackGroup = mappedTrackInfo.getTrackGroups(i)
            for (groupIndex in 0 until rendererTrackGroup.length) {
                val trackGroupOverride = params.overrides[rendererTrackGroup[groupIndex]]
                // An override with no track indices is ignored. Otherwise its first listed track
                // supplies the format.
                if (trackGroupOverride != null && trackGroupOverride.trackIndices.isNotEmpty()) {
                    formatIfAugmentationAllowed =
                        trackGroupOverride.mediaTrackGroup.getFormat(trackGroupOverride.trackIndices[0])
                    rendererIndexWithSelectionOverride = i
                }
                val overrideTrackGroups = mappedTrackInfo.getTrackGroups(i)
                // This checks the renderer's whole track group array, so it gives the same answer
                // for every groupIndex of renderer i.
                val forcedOverride = overrideTrackGroups
                    .takeIf { params.hasSelectionOverride(i, it) }
                    ?.let { params.getSelectionOverride(i, it) }
                if (forcedOverride != null) {
                    formatIfAugmentationAllowed = overrideTrackGroups[forcedOverride.groupIndex].getFormat(0)
                    rendererIndexWithSelectionOverride = i
                }
            }
        }

        val trackSelections: MutableList<Pair<ExoTrackSelection.Definition, Int>> =
            mutableListOf<Pair<ExoTrackSelection.Definition, Int>>().apply {
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    if (mappedTrackInfo.g(rendererIndex) != C.TRACK_TYPE_AUDIO) continue
                    val rendererTrackGroup: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
                    // Each audio renderer gets its first group whose format 0 has the chosen r2,
                    // always with track 0. The fourth argument is true only for
                    // rendererIndexWithSelectionOverride's entry.
                    val trackSelectionForThisGroup = (0 until rendererTrackGroup.length)
                        .find { rendererTrackGroup[it].getFormat(0).r2 == formatIfAugmentationAllowed.r2 }
                        ?.let { group ->
                            Pair.create(
                                ExoTrackSelection.Definition(
                                    rendererTrackGroup[group],
                                    intArrayOf(0),
                                    0,
                                    rendererIndexWithSelectionOverride == rendererIndex,
                                ),
                                rendererIndex
                            )
                        }

                    // With no matching group, the renderer falls back to group 0. A renderer with
                    // no groups gets no entry, so the list holds at most one entry per audio
                    // renderer.
                    if (trackSelectionForThisGroup == null && !rendererTrackGroup.isEmpty()) {
                        add(
                            Pair.create(
                                ExoTrackSelection.Definition(
                                    rendererTrackGroup[0],
                                    intArrayOf(0),
                                    0,
                                    rendererIndexWithSelectionOverride == rendererIndex,
                                ),
                                rendererIndex
                            )
                        )
                    } else if (trackSelectionForThisGroup != null) {
                        add(trackSelectionForThisGroup)
                    }
                }
            }

        // Gives -1 when no entry has d set.
        val selectedAudioRendererIdx = trackSelections.find { it.first.d }?.second ?: -1
        // Example: preferred is 2 and the entries are for renderers 1 and 3, with d set on
        // renderer 1's entry. That definition moves to renderer 2, and preferredRendererIndex
        // stays 2. If preferred were -1 or present in the list, it would become the index of the
        // entry with d set.
        return if (preferredRendererIndex != -1 && !trackSelections.containsRendererIndex(preferredRendererIndex)) {
            trackSelections.indexOfFirst { it.first.d }
                .takeIf { it != -1 }
                ?.let { idx ->
                    trackSelections[idx] = Pair.create(
                        trackSelections[idx].first,
                        preferredRendererIndex
                    )
                }

            trackSelections
        } else {
            preferredRendererIndex = selectedAudioRendererIdx
            trackSelections
        }
    }
}
