/*
 * Wraps one creative group, exposes its variants and fires the shown and ended callbacks at most
 * once each, guarded by flags.
 */
package com.sky.core.player.sdk.sessionController

import ads3.CreativeGroup
import ads3.MediaFile

class NonLinearAd(
    private val nonLinearAdData: CreativeGroup,
    private val onShownCallback: (() -> Unit)?,
    private val onEndedCallback: () -> Unit
) {
    /**
     * Flags are set even when the shown callback is null, so later markShown or markEnded calls do
     * nothing.
     */
    private var shownFired = false
    private var endedFired = false

    fun getAds(): List<MediaFile> = nonLinearAdData.variants

    fun markShown() {
        if (shownFired) return
        shownFired = true
        onShownCallback?.invoke()
    }

    fun markEnded() {
        if (endedFired) return
        endedFired = true
        onEndedCallback()
    }
}
