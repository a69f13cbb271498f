/*
 * Plain trigger that keeps the base start-time range check unchanged.
 */
package com.sky.core.player.sdk.trigger

internal class PointTrigger(
    startTime: Long,
    action: () -> Unit,
) : PlayheadTrigger(startTime, action)
