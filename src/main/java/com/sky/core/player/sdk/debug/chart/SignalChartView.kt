/*
 * Draws a debug chart with three parts: a baseline along the bottom of the padded plot area, up to
 * five concentric quarter-circle markers, and right-aligned legend labels. The number of markers
 * follows the latest sample of the third series. setData is the single entry point: it rebuilds
 * the plot rectangle, the axis, the labels and the markers in that order, stores the series and
 * requests a redraw. onLayout calls setData again with the stored series, because every position
 * depends on the view's size. onDraw only replays the prepared paths and labels.
 */
package com.sky.core.player.sdk.debug.chart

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

class SignalChartView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : BaseChartView(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Rebuilt on every setData call: layoutLabels clears it, then updateMarkers may append the
     * bottom legend.
     */
    private val labelList: MutableList<TextLabel> = mutableListOf()

    private var labelPaint: TextPaint
    private var linePaint: Paint
    private var strokePaint: Paint
    private var fillPaint: Paint
    private var series: List<ChartData> = emptyList()
    private val axisPath = Path()
    private val circlePaths = mutableListOf<Path>()
    private val plotRect = RectF()

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color =
                Color.rgb(
                    ChartData.palette.get(0)
                        .get(0),
                    ChartData.palette.get(0)
                        .get(1),
                    ChartData.palette.get(0)
                        .get(2),
                )
            strokeWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.displayMetrics)
        }
        labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, resources.displayMetrics)
            isFakeBoldText = true
            color =
                Color.rgb(
                    ChartData.palette.get(3)
                        .get(0),
                    ChartData.palette.get(3)
                        .get(1),
                    ChartData.palette.get(3)
                        .get(2),
                )
        }
        strokePaint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1.5f,
                        resources.displayMetrics,

                        )
            }
        // Copies strokePaint, including its 1.5dp width and anti-aliasing, and switches only the
        // style to fill.
        fillPaint =
            Paint(strokePaint).apply {
                style = Paint.Style.FILL
            }
        for (i in 0 until 5) {
            circlePaths.add(Path())
        }
    }

    private fun updatePath(data: List<ChartData>) {
        // The plot area is the view bounds minus padding. For example, a 300x200 view with 10px
        // padding on every side gives (10, 10, 290, 190).
        plotRect.set(
            paddingStart.toFloat(),
            paddingTop.toFloat(),
            width.toFloat() - paddingEnd,
            height.toFloat() - paddingBottom,
        )
        axisPath.reset()
        axisPath.moveTo(plotRect.left, plotRect.bottom)
        axisPath.lineTo(plotRect.right, plotRect.bottom)
        // The axis colour follows the third series only when at least three series are given.
        // Otherwise it keeps its previous colour, which starts as palette entry 0.
        if (data.size >= 3) {
            val color = data[2].style.colorFor(0)
            linePaint.color =
                Color.rgb(
                    color.get(0),
                    color.get(1),
                    color.get(2),
                )
        }
    }

    private fun updateMarkers(data: List<ChartData>) {
        if (data.size >= 3) {
            val chart = data[2]
            val color = chart.style.colorFor(0)
            // Uses the same hue as the axis, with alpha 200 for the outline and alpha 128 for the
            // fill.
            strokePaint.color =
                Color.argb(
                    200,
                    color[0],
                    color[1],
                    color[2],
                )
            fillPaint.color =
                Color.argb(
                    128,
                    color[0],
                    color[1],
                    color[2],
                )
            circlePaths.forEach { it.reset() }
            chart.samples.lastOrNull()?.let { last ->
                val size =
                    minOf(plotRect.width(), plotRect.height())
                val originX = plotRect.left
                val originY = plotRect.bottom
                // Concentric circles in quarter steps of the shorter side, up to the latest sample
                circlePaths.forEachIndexed { i, path ->
                    path.reset()
                    // Example: a 280x180 plot area gives size 180. A latest sample of 2 adds
                    // circles of radius 0, 45 and 90 around the bottom-left corner. A sample of 4
                    // or more adds all five circles, the largest with radius 180. After clipping
                    // in onDraw, only the quarter inside the plot area shows.
                    if (i <= last) path.addCircle(
                        originX,
                        originY,
                        i * size / 4,
                        Path.Direction.CW,
                    )
                }
            }
            // Places the third series' legend at the bottom-right, 4dp in from the right edge.
            // With exactly three series, layoutLabels labels only the first two, so this is the
            // only label for the third series.
            chart.legend?.let { legend ->
                val mLabelMargin =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        resources.displayMetrics,
                    )
                val r = Rect()
                labelPaint.getTextBounds(legend, 0, legend.length, r)
                labelList.add(
                    TextLabel(
                        legend,
                        plotRect.right - r.width() - mLabelMargin * 2,
                        plotRect.bottom - mLabelMargin * 2,
                        Color.rgb(
                            ChartData.palette.get(3)
                                .get(0),
                            ChartData.palette.get(3)
                                .get(1),
                            ChartData.palette.get(3)
                                .get(2),
                        ),
                    ),
                )
            }
        } else {
            circlePaths.forEach { it.reset() }
        }
    }

    /**
     * Appends one series' legend, right-aligned, at offset top below the plot top. Returns the
     * vertical space used, which is the text height plus 2dp, or 0 when the series has no legend,
     * so the next label does not move.
     */
    private fun addLabel(
        data: ChartData,
        top: Float,
    ): Float {
        var height = 0f
        data.legend?.let { legend ->
            val mSpacing =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
            val r = Rect()
            labelPaint.getTextBounds(legend, 0, legend.length, r)
            // r.top is negative for glyphs above the baseline, so subtracting it puts the top of
            // the text at the requested offset rather than the baseline.
            labelList.add(
                TextLabel(
                    legend,
                    plotRect.right - r.width() - mSpacing * 2,
                    plotRect.top + top - r.top,
                    Color.rgb(
                        ChartData.palette.get(3)
                            .get(0),
                        ChartData.palette.get(3)
                            .get(1),
                        ChartData.palette.get(3)
                            .get(2),
                    ),
                ),
            )
            height = r.height() + mSpacing
        }
        return height
    }

    private fun layoutLabels(data: List<ChartData>): Float {
        labelList.clear()
        var pos = 0f
        // Stacks the labels of every series except the last. For an empty or single-item list the
        // range is empty, and pos stays 0.
        for (i in 0 until data.size - 1) {
            pos += addLabel(data[i], pos)
        }
        return pos
    }

    override fun setData(data: List<ChartData>) {
        // The order matters. plotRect must be set before the labels and markers use it.
        // layoutLabels clears labelList before updateMarkers adds the bottom legend, so swapping
        // these two calls would drop that legend.
        updatePath(data)
        layoutLabels(data)
        updateMarkers(data)
        // postInvalidate allows this method to be called from a thread other than the UI thread.
        postInvalidate()
        this.series = data
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Only the markers are clipped. The labels and the axis are drawn without clipping, and
        // the axis is drawn last so it sits on top.
        canvas.clipRect(plotRect)
        circlePaths.forEach {
            canvas.drawPath(it, fillPaint)
            canvas.drawPath(it, strokePaint)
        }
        canvas.restore()
        labelList.forEach {
            canvas.drawText(it.text, it.x, it.y, labelPaint)
        }
        canvas.drawPath(axisPath, linePaint)
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Rebuilds the geometry for the new size from the last stored series.
        setData(series)
    }

    private companion object {
        const val DEFAULT_STROKE_DP: Float = 0f
        const val DEFAULT_TEXT_DP: Float = 0f
        const val DEFAULT_PADDING_DP: Float = 0f
        const val DEFAULT_CIRCLE_COUNT: Int = 0
        const val DEFAULT_MAX_POINTS: Int = 0
    }
}
