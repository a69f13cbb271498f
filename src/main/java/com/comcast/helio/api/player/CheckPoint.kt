package com.comcast.helio.api.player

/**
 * Checkpoint data structure for memory tracking
 */
internal data class CheckPoint(var time: Long, var available: Long)
