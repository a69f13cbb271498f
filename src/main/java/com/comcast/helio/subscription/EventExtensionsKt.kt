/*
 * Derives durations, estimated bandwidth and a DataType from load and transfer data.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.source.MediaLoadData

internal fun MediaLoadData.getDurationMs() : Long = mediaEndTimeMs - mediaStartTimeMs

internal fun DataTransferEvent.getDuration() : Long {
    @Suppress("NAME_SHADOWING")
    return endTimeStamp2?.let { endTimeMs ->
        endTimeMs - startTimeStamp2
    } ?: 0
}

internal fun DataTransferEvent.getEstimatedBandwidthMbps() : Double {
    //Converting from bytes per millisecond to megabits per second
    return if (getDuration() > 0) {
        // Dividing bits per millisecond by 1048.576 gives mebibits per second: 1,310,720 bytes
        // over 10,000 ms is 10,485,760 bits, or 1048.576 bits per ms, which gives 1.0.
        bytesTransferred2.toDouble() * 8 / getDuration() / 1048.576
    } else 0.0
}

internal fun MediaLoadData?.toHelioDataType(): DataType {
    return DataType.values().firstOrNull { it.value == this?.dataType } ?: DataType.UNKNOWN
}
