package com.sky.core.player.sdk.debug.chart

/**
 * Markers to describe the chart style
 */
data class SeriesStyle(
	// color by index to be picked in palette
	val colorIndex : Int = -1,
	// true when we need a fill of the serie
	val fill: Boolean = true
)
