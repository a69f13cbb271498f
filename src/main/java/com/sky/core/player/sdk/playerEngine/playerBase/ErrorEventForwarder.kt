/*
 * Each event's load status is mapped through toSessionState before the metrics listener sees it,
 * and every event is passed on with none filtered or buffered.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.common.toSessionState
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener

/**
 *  Forwards load status changes to the metrics listener.
 */
internal class ErrorEventForwarder(
    private val metricsListener: PlaybackMetricsListener,
) : (com.comcast.helio.subscription.LoadStatusChanged) -> Unit {

    override fun invoke(event: com.comcast.helio.subscription.LoadStatusChanged) {
        metricsListener.onStatusChanged(event.loadStatus.toSessionState())
    }
}
