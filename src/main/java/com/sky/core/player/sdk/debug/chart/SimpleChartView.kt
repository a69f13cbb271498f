package com.sky.core.player.sdk.debug.chart

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue

/**
 * A simple implementation of a BaseChartView
 */
class SimpleChartView(
	context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
) : BaseChartView(context, attrs, defStyleAttr, defStyleRes) {
	/// series layout
	private val strokePaths = mutableListOf<Path>()
	/**
	 * Stroke and fill lists are indexed by series position and kept the same length; series
	 * without a fill hold null in both fill lists.
	 */
	private val strokePaints = mutableListOf<Paint>()
	private val fillPaths = mutableListOf<Path?>()
	private val fillPaints = mutableListOf<Paint?>()

	/// labels
	private val labels = mutableListOf<TextLabel>()

	/// bottom line
	private val baselinePath = Path()
	private var baselinePaint : Paint

	// label text
	private var labelPaint : TextPaint
	// bounding
	private val plotBounds = RectF()

	/// data
	private var data = emptyList<ChartData>()

	/**
	 * Clip out the given path from the canvas (API 26+)
	 */
	@TargetApi(26)
	private fun Canvas.clipOutPath(path: Path) {
		// Kotlin resolves a member before an extension, so this calls the platform
		// Canvas.clipOutPath rather than this function again.
		clipOutPath(path)
	}

	/**
	 * Build a series paths as a stroke line and a fill.
	 * If the samples value are -1 it will be assumed a gap
	 *
	 * By default a fill is colored from it's stroke color and lower alpha
	 */
	private fun buildSeriesPaths(data: ChartData, strokePath : Path, fillPath: Path?) {
		// mapping
		val gap = if(data.samples.size > 1) plotBounds.width() / (data.samples.size - 1) else 0f
		// paths
		strokePath.reset()
		// mapping
		var emitMissing = true
		// Samples are spread evenly across the plot width. With a width of 300 and 4 samples the
		// gap is 100, so x is left+0, +100, +200, +300, and the last sample lands on
		// plotBounds.right.
		data.samples.forEachIndexed { index, sample ->
			val x = gap * index + plotBounds.left
			// Zero maps to the bottom and max maps to the top. With bottom 200, height 100, max 50
			// and sample 25, y is 150.
			val y =  plotBounds.bottom - sample * plotBounds.height() / data.max
			// A -1 sample of a series without a fill, and the sample after it, start a new
			// sub-path, so the gap is not joined by a line.
			if(index == 0 || emitMissing || (sample == -1f && !data.style.fill)) {
				strokePath.moveTo(x, y)
			} else {
				strokePath.lineTo(x, y)
			}
			// after a missing point, the next point starts the path
			// at it's right position
			emitMissing = sample == -1f && !data.style.fill
		}
		// from a stroke path we can produce a fill path
		if(data.style.fill && fillPath != null) {
			// fill will complete the stroke
			fillPath.set(strokePath)
			// These lines close the fill down to the bottom edge. This relies on the stroke ending
			// at plotBounds.right.
			fillPath.lineTo(plotBounds.right, plotBounds.bottom)
			fillPath.lineTo(plotBounds.left, plotBounds.bottom)
		}
	}

	// add the paths and paints of a new series
	private fun addSeries(style: SeriesStyle) {
		// stroke path
		strokePaths += Path()
		// paint to draw it
		strokePaints += Paint(Paint.ANTI_ALIAS_FLAG).apply {
			this.style = Paint.Style.STROKE
			this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.displayMetrics)
		}
		// Whether a slot gets fill objects is fixed when the slot is created. Later calls reuse
		// the slot without checking style.fill again.
		if(style.fill) {
			// fill path
			fillPaths += Path()
			// paint for the fill
			fillPaints += Paint(Paint.ANTI_ALIAS_FLAG).apply {
				this.style = Paint.Style.FILL
			}
		} else {
			fillPaths += null
			fillPaints += null
		}
	}

	/**
	 * Find a fill following the current path.
	 * Each fill is clipped with the next filled path so overlapping areas are not drawn twice.
	 */
	private fun findNextFillPath(index: Int): Path? {
		// get the first fill path
		(index + 1 until fillPaths.size).forEach { idx ->
			val fillPath = fillPaths[idx]
			// Series without a fill are skipped. Only the first later filled series is returned.
			if(fillPath != null) {
				return fillPath
			}
		}
		// in no following fill we simply get out
		return null
	}

	/**
	 * update the baseline element
	 */
	private fun updateBaseline(data: List<ChartData>) {
		// Padding is subtracted from the current size. Before layout, width and height are zero.
		plotBounds.set(
			// left is padding
			(paddingStart).toFloat(),
			paddingTop.toFloat(),
			width.toFloat() - paddingEnd,
			height.toFloat() - paddingBottom
		)

		// base line matching plotBounds
		baselinePath.reset()
		// moving to the bottom always
		baselinePath.moveTo(plotBounds.left, plotBounds.bottom)
		baselinePath.lineTo(plotBounds.right, plotBounds.bottom)
		// get the base color from the right series
		if(data.isNotEmpty()) {
			// based on the last filled series
			val last = data.lastOrNull { it.style.fill }
			// If no series is filled, the baseline keeps its previous color.
			if(last != null) {
				// The series position is passed, matching the color used for that series.
				val colors = last.style.colorFor(data.indexOfLast { it.style.fill })
				baselinePaint.color = Color.rgb(colors[0], colors[1], colors[2])
			}
		} else {
			// simply based on a fixed color
			val colors = ChartData.palette[0]
			baselinePaint.color = Color.rgb(
				colors[0], colors[1], colors[2]
			)
		}
	}

	/**
	 * Layout each text labels
	 *
	 * Each series if it specifies a legend it will be draw at the top left of the graph
	 */
	private fun layoutLabels(data: List<ChartData>) {
		// clear existing label
		labels.clear()
		// spacing between labels
		val measureSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
		// placing every labels from the top
		var textY = plotBounds.top
		// Color uses the position in the whole list, matching the series color. Only series with a
		// legend move textY down.
		data.forEachIndexed { i, data ->
			if(data.legend != null) {
				// each legend will be placed from top according to padding
				val textBounds = Rect()
				// Text is drawn at its baseline, so adding the bound height keeps the text below
				// textY.
				labelPaint.getTextBounds(data.legend, 0, data.legend.length, textBounds)
				// by default binding the stroke color
				val colors = data.style.colorFor(i)
				labels += TextLabel(
					data.legend,
					plotBounds.left,
					textY + textBounds.height(),
					Color.rgb(
						colors[0],
						colors[1],
						colors[2]
					)
				)
				// update for next text
				textY += textBounds.height() + measureSpacing
			}
		}
	}

	/**
	 * Add, create and update every series from it's positions
	 */
	private fun updateSeries(data: List<ChartData>) {
		// compute series from data at a size relative to View size
		if(data.size < strokePaths.size) {
			// clear any series
			strokePaths.clear()
			// All four lists are cleared together so they keep the same length.
			strokePaints.clear()
			fillPaths.clear()
			fillPaints.clear()
		}
		// process each item
		data.forEachIndexed { i, value ->
			// create a path entry for a series
			if(i >= strokePaths.size) {
				// Series are visited in order, so i equals the list size here and one slot is
				// appended.
				addSeries(value.style)
			}
			// update series color from it's index
			val colors = value.style.colorFor(i)
			// use the fixed color palette
			// add alpha to the stroke
			strokePaints[i].color = Color.argb(200, colors[0], colors[1], colors[2])
			// lower alpha for the fill
			fillPaints[i]?.color = Color.argb(128, colors[0], colors[1], colors[2])
			// fill form it's sample and fill the path
			buildSeriesPaths(value, strokePaths[i], fillPaths[i])
		}
	}

	/**
	 * The baseline goes first because it sets plotBounds, which the series and labels read.
	 */
	override fun setData(data: List<ChartData>) {
		// update our baseline layout
		updateBaseline(data)
		// then layout each series
		updateSeries(data)
		// then labels if any
		layoutLabels(data)
		// invalidate the full canvas
		postInvalidate()
		// keep our data series
		this.data = data
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		// each layer as a fill + a stroke
		strokePaths.forEachIndexed { i, strokePath ->
			// fill first if required
			// it will be clipped to avoid any overlays
			fillPaints[i]?.run {
				// addSeries sets fill paint and fill path together, so a paint implies a path.
				val fillPath = fillPaths[i]
				if(fillPath != null) {
					// clip from following filaments
					canvas.save()
					// clip the canvas for further drawing
					val nextPath = findNextFillPath(i)
					// The later filled series is drawn afterwards over this area, so the overlap
					// is painted only once.
					if (nextPath != null) {
						canvas.clipOutPath(nextPath)
					}
					// draw a filled path
					canvas.drawPath(fillPath, this)
					// Restore before the stroke so the line is not clipped.
					canvas.restore()
				}
			}
			// stroke upper the fill
			canvas.drawPath(strokePath, strokePaints[i])
			// and maybe texts at the same time
			labels.forEach { entry ->
				canvas.drawText(entry.text, entry.x, entry.y, labelPaint)
			}
		}
		// draw the baseline on top
		canvas.drawPath(baselinePath, baselinePaint)
	}

	/**
	 * Paths depend on the view size, so the stored data is laid out again.
	 */
	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		// we must re-set data on resize
		setData(data)
	}

	constructor(context: Context?) : this(context, null)
	constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0, 0)
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

	/**
	 * This runs before any secondary constructor body, and it assigns both paints declared without
	 * an initializer.
	 */
	init {
		// render through a hardware layer
		setLayerType(LAYER_TYPE_HARDWARE, null)

		baselinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			// stroke
			style = Paint.Style.STROKE

			color = Color.rgb(
				// base color
				ChartData.palette[0][0],
				ChartData.palette[0][1],
				ChartData.palette[0][2]
			)
			strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.displayMetrics)
		}

		// creating our default label
		labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
			// size in pixels
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, resources.displayMetrics)
			isFakeBoldText = true
			// The labels always use palette[3]; the color stored in each TextLabel is not applied.
			color = Color.rgb(
				// based on relevant color
				ChartData.palette[3][0],
				ChartData.palette[3][1],
				ChartData.palette[3][2]
			)
		}
	}
}
