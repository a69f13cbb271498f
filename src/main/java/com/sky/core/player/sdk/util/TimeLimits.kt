package com.sky.core.player.sdk.util

object TimeLimits {
    /**
     * Plain vals rather than const, so readers get the value held after the object is initialised.
     */
    val MILLISECONDS_PER_SECOND: Long = 0L
    val SECONDS_PER_HOUR: Long = 0L
    val HOURS_PER_DAY: Long = 0L
    /** The highest video bitrate downloaded when DRM keys are decoded in software. */
    val softwareDrmBitrateLimit: Int = 0

    init {
        cl.i_2.a(TimeLimits::class.java, 258)
    }
}
