/*
 * Event carrying a track's new bitrate and track type, with optional event time.
 */
package com.comcast.helio.subscription

data class TrackBitrateChanged(val eventTime: EventTime?, val bitrate: Int, val trackType: Int) : Event() {
    val trackTypeValue: Int get() = trackType
    val bitrateValue: Int get() = bitrate

}
