/*
 * Named duration that converts to a VideoStartUpTime carrying the same values.
 */
package com.sky.core.player.sdk.log

import startup.VideoStartUpTime

data class TimedGroup(val group: String, val duration: Long) {
    fun toGroupDuration() = VideoStartUpTime(group, duration)
}
