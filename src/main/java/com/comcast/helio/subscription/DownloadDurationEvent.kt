/*
 * Event carrying one download duration, in milliseconds, as a Long.
 */
package com.comcast.helio.subscription

data class DownloadDurationEvent(val downloadDurationMs: Long) : Event()
