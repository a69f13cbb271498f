/*
 * Wraps a media3 analytics event time in this package's EventTime.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.analytics.AnalyticsListener

fun AnalyticsListener.EventTime.toEventTime(): EventTime = EventTime(this)
