/*
 * Hands a captured Long event marker, unchanged, to each listener's end-of-event-marker callback
 * when invoked.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class EndOfEventMarkerLambda(private val eventMarker: Long) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
        listener.onEndOfEventMarkerReceived(eventMarker)
    }
}
