package com.comcast.helio.subscription

import androidx.media3.exoplayer.source.v_2
import androidx.media3.exoplayer.source.z_2
import java.io.IOException

/**
 * eventTime and error are nullable here, and wasCanceled is carried as received.
 */
data class LoadErrorEvent(
    val eventTime: EventTime?,
    val loadEventInfo: v_2, val mediaLoadData: z_2,
    val error: IOException?,
    val wasCanceled: Boolean
) : Event()
