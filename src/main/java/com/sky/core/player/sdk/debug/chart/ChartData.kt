package com.sky.core.player.sdk.debug.chart

/**
 * Describes data to be traced
 */
data class ChartData(
	/// maximum value of the serie
	val max: Float,
	/// an array of position relative to Max, missing value as -1
	val samples: FloatArray,
	/// drawing style apply to the serie
	val style: SeriesStyle = SeriesStyle(),
	/// a legend
	val legend: String? = null
) {
	/**
	 * FloatArray is compared by content. The generated data-class equals would compare array
	 * references.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as ChartData

		if (max != other.max) return false
		if (!samples.contentEquals(other.samples)) return false
		if (style != other.style) return false
		if (legend != other.legend) return false

		return true
	}

	/**
	 * This uses contentHashCode so that equal content gives equal hashes, in line with equals.
	 */
	override fun hashCode(): Int {
		var result = max.hashCode()
		result = 31 * result + samples.contentHashCode()
		result = 31 * result + style.hashCode()
		result = 31 * result + (legend?.hashCode() ?: 0)
		return result
	}

	/**
	 * colorIndex and fallback indices index into this list, so they must be in 0..5.
	 */
	companion object {
		// graph colors palette
		val palette = listOf(
			intArrayOf(14, 102, 85),
			intArrayOf(26, 82, 118),
			intArrayOf(91, 44, 111),
			intArrayOf(121, 125, 127),
			intArrayOf(156, 100, 12),
			intArrayOf(148, 49, 38)
		)
	}
}
