package com.comcast.helio.player.wrappers

import androidx.media3.common.Timeline

/**
 * Holds a [Timeline].
 */
class TimelineHolder(val timeline: Timeline)
