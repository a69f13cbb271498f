package com.comcast.helio.subscription

import androidx.media3.exoplayer.source.v_2
import androidx.media3.exoplayer.source.z_2

/**
 * eventTime may be null, and equality compares all three fields.
 */
data class LoadCompletedEvent(
    val eventTime: EventTime?,
    val loadEventInfo: v_2, val mediaLoadData: z_2
) : Event()
