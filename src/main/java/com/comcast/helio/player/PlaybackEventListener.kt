/*
 * Turns each setVolume call into a VolumeChanged event, posted on the shared subscription manager
 * with the requested value unchanged.
 */
package com.comcast.helio.player

import com.comcast.helio.playback.VolumeControl
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.VolumeChanged

internal class PlaybackEventListener(
    private val eventSubscriptionManager: EventSubscriptionManager
) : VolumeControl {
    override fun setVolume(volume: Float) {
        eventSubscriptionManager.post(VolumeChanged(volume))
    }
}
