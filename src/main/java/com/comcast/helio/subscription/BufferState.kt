/*
 * Event describing buffered duration against the minimum and maximum buffer limits, in
 * milliseconds.
 */
package com.comcast.helio.subscription

data class BufferState(val eventTime: EventTime?,
                       val bufferedDurationMs: Long,
                       val minBufferMs: Long,
                       val maxBufferMs: Long) : Event() {
    /**
     * These accessors just return the constructor values.
     */
    val bufferedDurationMsValue: Long get() = bufferedDurationMs
    val minBufferMsValue: Long get() = minBufferMs
    val maxBufferMsValue: Long get() = maxBufferMs

}
