/*
 * Carries one data transfer as an Event: its DataSource, DataSpec and start time, plus an end time
 * and byte count that stay mutable.
 */
package com.comcast.helio.subscription

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec

data class DataTransferEvent(val source: DataSource, val dataSpec: DataSpec, val startTimeStamp: Long, var endTimeStamp: Long? = null, var bytesTransferred: Int = 0) : Event() {
    val startTimeStamp2: Long get() = startTimeStamp
    val endTimeStamp2: Long? get() = endTimeStamp
    val bytesTransferred2: Int get() = bytesTransferred
}
