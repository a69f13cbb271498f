/*
 * Event reporting a new bandwidth fraction, exposed again through a read-only accessor.
 */
package com.comcast.helio.subscription

data class BandwidthFractionChanged(val bandwidthFraction: Float) : Event() {
    val bandwidthFractionValue: Float get() = bandwidthFraction

}
