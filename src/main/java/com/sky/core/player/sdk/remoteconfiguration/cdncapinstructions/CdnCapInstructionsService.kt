/*
 * Contract for polling CDN endpoints for cap instructions, choosing a preferred CDN URL and
 * stopping the poll.
 */
package com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions

import com.sky.core.player.sdk.data.CdnCapInstructionsData
import app.download.PlaybackConfig.Endpoint

internal interface CdnCapInstructionsService {
    fun startPoll(
        cdnEndPoints: List<Endpoint>,
        onData: (CdnCapInstructionsData?) -> Unit,
    )

    fun setCdnUrl(cdnUrl: String)

    fun stopPoll()
}
