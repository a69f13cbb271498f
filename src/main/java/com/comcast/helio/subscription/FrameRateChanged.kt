/*
 * Event carrying a new video frame rate, also exposed as frameRate.
 */
package com.comcast.helio.subscription

data class FrameRateChanged(val fps: Float): Event() {
    val frameRate: Float get() = fps
}
