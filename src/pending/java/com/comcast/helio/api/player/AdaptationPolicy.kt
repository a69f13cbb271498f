package com.comcast.helio.api.player

import androidx.media3.common.A_2

/**
 * Decides whether playback adapts and how much bandwidth a bitrate needs.
 */
public interface AdaptationPolicy {
    public val isAdaptive: Boolean
    
    public fun getAdaptiveConfig(): A_2.g_2?
    public fun getRequiredBandwidth(bitrate: Int): Long
}
