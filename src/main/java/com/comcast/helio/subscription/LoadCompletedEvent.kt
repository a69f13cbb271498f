/*
 * Event for a finished media load, carrying media3's load details and an event time that may be
 * null.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

data class LoadCompletedEvent(
    val eventTime: EventTime?,
    val loadEventInfo: LoadEventInfo, val mediaLoadData: MediaLoadData
) : Event()
