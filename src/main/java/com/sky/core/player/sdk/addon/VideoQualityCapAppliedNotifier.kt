package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.ReasonedValue

/**
 * Forwards an applied video quality [ReasonedValue] cap on to the given [AddonListener].
 */
internal class VideoQualityCapAppliedNotifier(val cap: ReasonedValue): (AddonListener) -> Unit {
    /**
     * Each listener receives the same cap instance, which is neither filtered nor changed here.
     */
    override fun invoke(addon: AddonListener) {
        addon.onVideoQualityCapApplied(cap)
    }
}
