/*
 * Captures one PlayerMetrics snapshot as a function object, so it can be applied to each
 * AddonListener.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.playout.PlayerMetrics

/**
 * Callback sent when the device health is updated.
 */
internal class DeviceHealthUpdateNotification(
    private val deviceHealth: PlayerMetrics,
) : (AddonListener) -> Unit {
    override fun invoke(listener: AddonListener) {
        // Every listener given this instance receives the same metrics reference captured at
        // construction.
        listener.onDeviceHealthUpdate(deviceHealth)
    }
}
