package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Forwards the current playback time on to the given [AddonListener]. The time without SSAI
 * falls back to [currentTimeInMillis] when it is not known.
 */
internal class PlaybackCurrentTimeNotifier(
    val currentTimeWithoutSSAIinMillis: Long?,
    val currentTimeInMillis: Long
): (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) {
        // This call runs before the plain time call. With a null SSAI-free time and 5000 ms, both
        // calls receive 5000.
        addon.onCurrentTimeUpdated(currentTimeWithoutSSAIinMillis ?: currentTimeInMillis)
        addon.onCurrentTimeChanged(currentTimeInMillis)
    }
}
