/*
 * Feeds the three engine load states through the forwarder, calling it as a function, and checks
 * that the metrics listener receives the matching DownloadState for each one, in the same order
 * and with none left out or added.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.source.LoadState
import com.comcast.helio.subscription.LoadStatusChanged
import com.sky.core.player.sdk.sessionController.DownloadState
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The session's metrics hear every load status the engine's source reports, as the session's own
 * states.
 */
class ErrorEventForwarderTest {

    @Test
    fun everyLoadStatusReachesTheSessionMetrics() {
        val statuses = mutableListOf<DownloadState>()
        val forwarder = ErrorEventForwarder(object : PlaybackMetricsListener {
            override fun onStatusChanged(status: DownloadState) { statuses += status }
        })

        // The states are sent in a deliberate order, Loading, Reading, Idle, so the list
        // comparison also checks that the order is kept.
        listOf(LoadState.Loading, LoadState.Reading, LoadState.Idle).forEach { forwarder(LoadStatusChanged(it)) }

        assertEquals(listOf(DownloadState.Loading, DownloadState.Reading, DownloadState.Idle), statuses)
    }
}
