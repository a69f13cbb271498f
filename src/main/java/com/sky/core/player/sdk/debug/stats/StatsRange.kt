/*
 * Declares a pair of Long bounds, minValue and maxValue.
 */
package com.sky.core.player.sdk.debug.stats

interface StatsRange {

    val minValue: Long
    val maxValue: Long
}
