/*
 * Lists the player's track selection reasons, and each one maps one-to-one onto the playback
 * model's SelectionReason.
 */
package com.sky.core.player.sdk.data

import app.playback.SelectionReason as TrackSelectionReason

enum class SelectionReason {
    Initial,
    Adaptive,
    Other;

    /**
     * Because the when is exhaustive, adding a constant fails to compile until it is mapped here.
     */
    fun toModel(): TrackSelectionReason {
        return when (this) {
            Initial -> TrackSelectionReason.Initial
            Adaptive -> TrackSelectionReason.Adaptive
            Other -> TrackSelectionReason.Other
        }
    }
}
