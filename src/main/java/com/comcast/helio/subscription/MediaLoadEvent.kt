/*
 * Event carrying load data, with an optional snapshot of its time.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.source.MediaLoadData

data class MediaLoadEvent(val eventTime: EventTime?, val mediaLoadData: MediaLoadData) : Event()
