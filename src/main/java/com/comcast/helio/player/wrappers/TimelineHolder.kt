package com.comcast.helio.player.wrappers

import androidx.media3.common.Timeline

/**
 * Holds a [Timeline].
 */
internal class TimelineHolder(val timeline: Timeline)
