/*
 * Holds the gathered start-up times list so the same list can be handed to each AddonListener.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import startup.VideoStartUpTime

/**
 * Callback carrying the gathered video start-up times.
 */
internal class SessionVideoStartUpTimeGatheredNotification(
    private val times: List<VideoStartUpTime>,
) : (AddonListener) -> Unit {
    override fun invoke(listener: AddonListener) {
        // The list is forwarded as given; an empty list is still delivered, with no check here.
        listener.onSessionVideoStartUpTimeGathered(times)
    }
}
