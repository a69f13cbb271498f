package com.sky.core.player.sdk.debug.stats

/**
 * A record that keeps the different variants for all the stats provided.
 */
sealed class StatsRecord
