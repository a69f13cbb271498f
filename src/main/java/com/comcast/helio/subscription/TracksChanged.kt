/*
 * Event pairing an event time with the player's current track set.
 */
package com.comcast.helio.subscription

import androidx.media3.common.Tracks

data class TracksChanged(val eventTime: EventTime, val tracks: Tracks) : Event() {
}
