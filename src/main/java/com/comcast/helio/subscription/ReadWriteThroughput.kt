package com.comcast.helio.subscription

/**
 * Posted to provide information on client read/write throughput.
 *
 * @param read [Throughput] for read metrics
 * @param write [Throughput] for write metrics
 *
 * @see Event
 */
data class ReadWriteThroughput(val read: Throughput, val write: Throughput) : Event() {
    val readAlias: Throughput get() = read
    val writeAlias: Throughput get() = write
}
