package com.comcast.helio.subscription

/**
 * Event giving an ad's position and duration in milliseconds, by ID.
 */
public data class AdPosition(
    val adBreakId: String,
    val adId: String,
    val adPositionMs: Long,
    val adDurationMs: Long
) : Event()
