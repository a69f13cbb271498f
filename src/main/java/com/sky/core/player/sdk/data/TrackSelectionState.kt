/*
 * Holds a snapshot of one adaptive track-selection decision, including track indices, bitrates,
 * blocklisted tracks, bandwidth figures and buffer state. toModel turns it into the playback
 * model's TrackSelectionDecision and converts the reason through SelectionReason.toModel.
 */
package com.sky.core.player.sdk.data

import app.playback.TrackSelectionDecision

data class TrackSelectionState(
    val trackType: Int,
    val selectedTrackIndex: Int,
    val idealTrackIndex: Int,
    val cappedTrackIndex: Int?,
    val bitrates: List<Int>,
    val blocklistedTracks: Set<Int>,
    val allocatableBandwidth: Long,
    val allocatedBandwidth: Long,
    val selectionReason: SelectionReason,
    val bufferedDurationMs: Int,
    val measuredBandwidth: Long,
    val bandwidthFraction: Float,
    val bufHealthTrendBitrateDropPercentage: Float?
) {
    /**
     * The arguments are passed by position in declaration order. If either class reorders its
     * parameters, fields of the same type, such as the Int indices or the Long bandwidths, would
     * be mapped to the wrong values without a compile error.
     */
    fun toModel(): TrackSelectionDecision {
        return TrackSelectionDecision(trackType, selectedTrackIndex, idealTrackIndex, cappedTrackIndex, bitrates, blocklistedTracks, allocatableBandwidth, allocatedBandwidth, selectionReason.toModel(), bufferedDurationMs, measuredBandwidth, bandwidthFraction, bufHealthTrendBitrateDropPercentage)
    }
}
