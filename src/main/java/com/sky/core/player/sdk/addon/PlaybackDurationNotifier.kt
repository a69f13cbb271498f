package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Forwards the playback duration on to the given [AddonListener].
 */
internal class PlaybackDurationNotifier(val durationInMilliseconds: Long): (AddonListener) -> Unit {
    /**
     * The duration is passed on unchanged, with no check for zero or negative values.
     */
    override fun invoke(addon: AddonListener) {
        addon.onDurationChanged(durationInMilliseconds)
    }
}
