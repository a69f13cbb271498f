package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.ReasonedValue

/**
 * Forwards a requested video quality [ReasonedValue] cap on to the given [AddonListener].
 */
internal class VideoQualityCapRequestedNotifier(val cap: ReasonedValue): (AddonListener) -> Unit {
    /**
     * Only the requested callback fires here; the applied cap has a separate notifier.
     */
    override fun invoke(addon: AddonListener) {
        addon.onVideoQualityCapRequested(cap)
    }
}
