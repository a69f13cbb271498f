package com.sky.core.player.sdk.debug.chart

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A generic chart implementation
 */
abstract class BaseChartView  @JvmOverloads constructor(
	context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {
	/**
	 * Update this chart data
	 */
	abstract fun setData(data: List<ChartData>)

	/**
	 * Compute a series color from the palette
	 */
	fun SeriesStyle.colorFor(def: Int): IntArray {
		// based on the palette
		return if(colorIndex == -1) {
			// The caller's position is the fallback, and it must be below the palette size.
			ChartData.palette[def]
		} else {
			ChartData.palette[colorIndex]
		}
	}

	/**
	 * A generic clear function
	 */
	fun clearData() {
		// Clearing goes through setData, so a subclass resets its layout the same way as for new
		// data.
		setData(emptyList())
	}
}
