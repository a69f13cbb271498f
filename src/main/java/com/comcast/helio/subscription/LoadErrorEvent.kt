/*
 * Event for a failed media load, carrying media3's load details, the IOException (nullable),
 * whether the load was canceled, and an event time that may be null.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException

data class LoadErrorEvent(
    val eventTime: EventTime?,
    val loadEventInfo: LoadEventInfo, val mediaLoadData: MediaLoadData,
    val error: IOException?,
    val wasCanceled: Boolean
) : Event()
