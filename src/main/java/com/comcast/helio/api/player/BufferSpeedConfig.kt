/*
 * Carries optional buffer bounds in milliseconds and playback-speed bounds, and any field may stay
 * null.
 */
package com.comcast.helio.api.player

import androidx.annotation.FloatRange

data class BufferSpeedConfig(
    val minBufferMs: Long? = null,
    val maxBufferMs: Long? = null,
    @FloatRange(from = 0.0, fromInclusive = false)
    val minSpeed: Float? = null,
    @FloatRange(from = 0.0, fromInclusive = false)
    val maxSpeed: Float? = null
){
    override fun toString(): String {
        // Prints all four fields in declaration order, with null for any that are unset.
        return "${cl.i_2.a(5601)}$minBufferMs${cl.i_2.a(5602)}$maxBufferMs${cl.i_2.a(5603)}$minSpeed${cl.i_2.a(5604)}$maxSpeed)"
    }

}
