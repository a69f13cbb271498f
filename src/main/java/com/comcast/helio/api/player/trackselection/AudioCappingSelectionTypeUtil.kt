package com.comcast.helio.api.player.trackselection

import androidx.media3.exoplayer.trackselection.ExoTrackSelection

/**
 * The companion delegates to one shared implementation limited to 100 renderers, 200 groups and
 * 100 tracks per group. These limits give a base selection type of 10,000,000, leaving far more
 * than 1,000 reserved values above 10,000.
 */
interface AudioCappingSelectionTypeUtil {

    /**
     * Transforms the [type] back into the indices of the uncapped rendererIndex,
     * groupIndex, and trackIndex.
     *
     * @param type An integer selection type.
     * @return nullable triple of indices, in the order of rendererIndex, groupIndex, trackIndex.
     */
    fun toIndices(type: Int): Triple<Int, Int, Int>?

    /**
     * Returns uniquely identifiable integer configured to include the uncapped indices.
     *
     * There are limits to the identifiable range depending on the configured maximum numbers
     * of tracks, groups and renderers.
     *
     * @param uncappedRendererIndex The index of the renderer
     * @param uncappedGroupIndex The index of the TrackGroup
     * @param uncappedDefinition The track selection definition. Only one track can be selected
     * @return Integer (selection type) uniquely identifying the uncapped index data.
     */
    fun toSelectionType(
        uncappedRendererIndex: Int,
        uncappedGroupIndex: Int,
        uncappedDefinition: ExoTrackSelection.Definition
    ): Int?

    companion object : AudioCappingSelectionTypeUtil by AudioCappingSelectionTypeUtilImpl(
        maxRenderersCnt = 100,
        maxGroupsCnt = 200,
        maxTracksCnt = 100,
        customBaseStart = 10_000,
        numOfReservedSelectionTypes = 1_000
    )
}
