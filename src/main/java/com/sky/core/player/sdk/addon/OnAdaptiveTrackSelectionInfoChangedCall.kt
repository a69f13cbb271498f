/*
 * Holds a TrackSelectionDecision and passes that same decision to
 * onAdaptiveTrackSelectionInfoChanged on each AddonListener it is applied to.
 */
package com.sky.core.player.sdk.addon

import app.playback.TrackSelectionDecision
import com.sky.core.player.addon.common.AddonListener

internal class OnAdaptiveTrackSelectionInfoChangedCall(
    private val info: TrackSelectionDecision
) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onAdaptiveTrackSelectionInfoChanged(info)
}
