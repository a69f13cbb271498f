/*
 * Forwards the captured player metrics to a listener's device-health callback.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.playout.PlayerMetrics

internal class TrackSelectAction(val metrics: PlayerMetrics) : (PlayerEventListener) -> Unit { override fun invoke(it: PlayerEventListener) { it.onDeviceHealth(metrics) } }
