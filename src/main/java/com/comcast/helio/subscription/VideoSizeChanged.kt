/*
 * Event carrying new video dimensions, unapplied rotation in degrees and pixel aspect ratio.
 */
package com.comcast.helio.subscription

data class VideoSizeChanged(val eventTime: EventTime?,
                            val width: Int,
                            val height: Int,
                            val unappliedRotationDegrees: Int,
                            val pixelWidthHeightRatio: Float) : Event() {
}
