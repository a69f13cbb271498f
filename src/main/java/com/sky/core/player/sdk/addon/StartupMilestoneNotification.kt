/*
 * Carries one EventError value as a startup milestone, applied in turn to each AddonListener.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import app.playback.EventError

/**
 * Callback sent for a startup milestone.
 */
internal class StartupMilestoneNotification(
    private val milestone: EventError,
) : (AddonListener) -> Unit {
    override fun invoke(listener: AddonListener) {
        // The stored value is forwarded without inspection, leaving its meaning to each listener.
        listener.onStartupMilestone(milestone)
    }
}
