package com.sky.core.player.sdk.debug.chart

/**
 * Simple markers used to place text with color and content
 */
data class TextLabel(
	// text to be printeds
	val text: String,
	// x position in the view
	val x: Float,
	// y position in the view
	val y: Float,
	// color to be applied
	val color: Int
)
