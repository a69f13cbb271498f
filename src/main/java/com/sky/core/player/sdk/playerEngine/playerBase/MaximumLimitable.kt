package com.sky.core.player.sdk.playerEngine.playerBase

/**
 * Restricts the maximum achievable resolution and bitrate.
 */
internal interface MaximumLimitable {
    /**
     * Sets the maximum bitrate and resolution.
     */
    fun setMaximum(maximumBitrate: Int?, maximumResolution: Pair<Int, Int>?)
}
