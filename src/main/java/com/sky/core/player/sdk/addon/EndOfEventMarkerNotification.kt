package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback sent when an end of event marker is received.
 *
 * @property markerPositionInMillis the marker position in millis
 */
internal class EndOfEventMarkerNotification(
    private val markerPositionInMillis: Long,
) : (AddonListener) -> Unit {
    /**
     * The position stays in milliseconds and is forwarded unconverted, so listeners must not read
     * it as seconds.
     */
    override fun invoke(listener: AddonListener) {
        listener.onEndOfEventMarkerReceived(markerPositionInMillis)
    }
}
