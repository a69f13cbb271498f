/*
 * Event bundling a media3 LoadEventInfo and MediaLoadData for one load, with an EventTime that may
 * be null.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

data class MediaLoadEvent2(val eventTime: EventTime?, val loadEventInfo: LoadEventInfo, val mediaLoadData: MediaLoadData) : Event()
