package com.comcast.helio.subscription

/** Information on request throughput.
 * @param bytes Number of bytes relating to described metric
 * @param count Number of samples relating to described metric
 * @param mbps Megabits per second relating to described metric
 */
data class Throughput(var bytes: Long, var count: Long, var mbps: Long) {
    /**
     * Prints bytes, count and mbps in that order, each followed by text from cl.i_2.a.
     */
    override fun toString(): String =
        "$bytes${cl.i_2.a(19574)}$count${cl.i_2.a(19575)}$mbps${cl.i_2.a(19576)}"
}
