/*
 * Describes whether playback adapts, its optional live configuration, and the bandwidth each
 * bitrate needs.
 */
package com.comcast.helio.api.player

import androidx.media3.common.MediaItem

public interface AdaptationPolicy {
    public val isAdaptive: Boolean
    
    public fun getAdaptiveConfig(): MediaItem.LiveConfiguration?
    public fun getRequiredBandwidth(bitrate: Int): Long
}
