/*
 * Copies the media3 analytics event time fields into its own properties at construction. Because
 * only the wrapped object is a primary-constructor property, the data class equals and hashCode
 * depend on it alone, not on the copied fields.
 */
package com.comcast.helio.subscription

import androidx.media3.common.Timeline
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.MediaSource

data class EventTime(private val eventTime: AnalyticsListener.EventTime) {
    val realtimeMs: Long
    val timeline: Timeline
    val windowIndex: Int
    val mediaPeriodId: MediaSource.MediaPeriodId?
    val eventPlaybackPositionMs: Long
    val totalBufferedDurationMs: Long
    val currentPlaybackPositionMs: Long

    init {
        realtimeMs = eventTime.realtimeMs
        timeline = eventTime.timeline
        windowIndex = eventTime.windowIndex
        mediaPeriodId = eventTime.mediaPeriodId
        eventPlaybackPositionMs = eventTime.eventPlaybackPositionMs
        totalBufferedDurationMs = eventTime.totalBufferedDurationMs
        currentPlaybackPositionMs = eventTime.currentPlaybackPositionMs
    }
}
