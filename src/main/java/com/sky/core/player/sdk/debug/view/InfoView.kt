/*
 * Draws a small debug panel of text: a bold title followed by one row per entry, painted from a
 * precomputed list of positioned lines. Subclasses supply the title, the entry count and the first
 * entry values. onFinishInflate creates the entries array, has the subclass fill it and lays it
 * out, so entries cannot be read before inflation finishes. updateLayout turns the title and
 * entries into TextLine records and a content size, which onMeasure reports and onDraw paints.
 * saveState and restoreState copy the entries into and out of a Parcelable, and most player
 * callbacks are no-ops here for subclasses to override.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.AbsSavedState
import android.view.View
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.debug.PlayerListener
import kotlin.properties.Delegates

internal abstract class InfoView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : View(context, attrs, defStyleAttr, defStyleRes), PlayerListener {

    companion object {
        /**
         * RGB components shared by titlePaint and valuePaint, so the title and the values are
         * drawn in one color.
         */
        val colors = intArrayOf(121, 125, 127)

        /**
         * Parcelable holder for the entry strings, chained onto a base saved state through the
         * superclass.
         */
        class EntriesSavedState : View.BaseSavedState {

            // Has no default, so it must be assigned before writeToParcel runs, or reading it
            // throws.
            var entries2: ArrayList<String> by Delegates.notNull()

            constructor(parcelable: Parcelable) : super(parcelable)

            // Reads in the same order writeToParcel writes: the base state first, then the string
            // list.
            constructor(parcel: Parcel) : super(parcel) {
                entries2 = ArrayList<String>().apply {
                    parcel.readList(this, EntriesSavedState::class.java.classLoader)
                }
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeList(entries2)
            }

            // Parcelable CREATOR that the framework looks up by name to rebuild this type from a
            // parcel.
            companion object CREATOR : Parcelable.Creator<EntriesSavedState?> {
                override fun createFromParcel(parcelIn: Parcel): EntriesSavedState? {
                    return EntriesSavedState(parcelIn)
                }

                override fun newArray(size: Int): Array<EntriesSavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Fixed-size array created in onFinishInflate with getEntryCount() slots, one text row each
     * below the title; reading it earlier throws.
     */
    var entries: Array<String> by Delegates.notNull()
    /**
     * Draw list rebuilt by updateLayout and read by onDraw, with the title first and then one
     * element per entry in order.
     */
    private val lines = ArrayList<TextLine>()

    /**
     * Content size in pixels from the last updateLayout; it starts at zero, so the first layout
     * with any text always requests a relayout.
     */
    private var measuredWidth = 0f
    private var measuredHeight = 0f

    init {
        isSaveEnabled = true
    }

    /**
     * 12dp converted to pixels for the display density, e.g. 24px at density 2.0.
     */
    private var titlePaint = (
            TextPaint(
                Paint.ANTI_ALIAS_FLAG
            )
                .apply {
                    this.textSize =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            12f,
                            this@InfoView.resources.displayMetrics,
                        )
                    this.isFakeBoldText = true
                    this.color = Color.rgb(colors[0], colors[1], colors[2])
                }
            )

    /**
     * 10dp, so entry rows are smaller than the title.
     */
    private var valuePaint =
        (TextPaint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                this.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10f,
                    this@InfoView.resources.displayMetrics,
                )
                this.isFakeBoldText = true
                this.color = Color.rgb(
                    colors[0],
                    colors[1],
                    colors[2],
                )
            })

    /**
     * Final, so subclasses cannot change it; it only forwards to the PlayerListener default.
     */
    final override fun onPlaybackState(state: PlaybackState) = super.onPlaybackState(state)

    /**
     * Non-final callbacks here do nothing until a subclass overrides the ones it displays; the
     * final ones stay no-ops.
     */
    override fun onBandwidth(bandwidth: Long) = Unit

    override fun onBitrate(bitrateBps: Int, type: Int) = Unit

    override fun onVideoSize(width: Int, height: Int, pixelAspectRatio: Float) = Unit

    final override fun onMemoryUsage(
        availableMemBytes: Int, totalMemBytes: Int, freeMemBytes: Int, usedMemBytes: Int, usedMemBytesPercent: Int,
    ) = Unit

    final override fun onMemoryState(lowMemory: Boolean, memoryThresholdBytes: Long, memoryTotalBytes: Long) = Unit

    override fun onSecureChanged(secure: Boolean) = Unit

    override fun onFrameRate(frameRate: Float) = Unit

    final override fun onBufferConfig(minBufferMs: Long, maxBufferMs: Long, bufferForPlaybackMs: Long) = Unit

    override fun onDroppedFrames(droppedFrames: Int) = Unit

    override fun onPosition(positionMs: Long) = Unit

    override fun onDuration(durationMs: Long) = Unit

    override fun onVolume(volume: Float) = Unit

    override fun onSurfaceSize(width: Int, height: Int) = Unit

    override fun onPlaybackSpeed(speed: Float) = Unit

    /**
     * Copies the entries into a new list, so later writes to the array do not change the saved
     * state; the base state is empty, so only the entries are kept.
     */
    fun saveState(): Parcelable? {
        val savedState = EntriesSavedState(BaseSavedState(AbsSavedState.EMPTY_STATE))
        savedState.entries2 = ArrayList<String>().apply {
            addAll(entries)
        }
        return savedState
    }

    /**
     * The state must be an EntriesSavedState, or the cast throws, and its list must be no longer
     * than entries; values are written back by index before the subclass hook and a relayout.
     */
    fun restoreState(state: Parcelable?) {
        (state as EntriesSavedState).entries2.forEachIndexed { index, entry -> entries[index] = entry }
        onEntriesChanged()
        updateLayout()
    }

    /**
     * Hook called by restoreState after the entries are replaced and before the layout is rebuilt.
     */
    open fun onEntriesChanged() {}

    abstract fun getTitle(): String
    abstract fun getEntryCount(): Int
    abstract fun populateEntries()

    /**
     * Example with zero padding, a title 100px wide and 16px high, and two entries 80px wide and
     * 12px high: baselines fall at 20, 40 and 60; right edge is max(104, 88) = 104; size becomes
     * 108 by 68.
     */
    fun updateLayout() {
        lines.clear()
        var localMaxRight = 0f
        var currentTop: Float
        val left = (
                paddingStart + 4f
                )
        val top = (
                paddingTop + 4f
                )
        val measureBounds = measureText(getTitle(), titlePaint)

        currentTop = (
                top + measureBounds.height() + 4f
                )

        localMaxRight = localMaxRight.coerceAtLeast(left + measureBounds.width())
        lines.add(
            TextLine(
                getTitle(), left, currentTop, titlePaint,
            ),
        )

        // Iterates over a copy of the array taken at this point.
        entries.toList().forEach { entry ->
            val textBounds = measureText(entry, valuePaint)
            currentTop += textBounds.height() + 8f
            localMaxRight = localMaxRight.coerceAtLeast(left + textBounds.width() + 4f)
            lines.add(TextLine(entry, left, currentTop, valuePaint))
        }

        val maxWidth = (
                localMaxRight + 4f + paddingEnd
                )
        val maxHeight = (
                currentTop + 8f + paddingBottom
                )

        // A size change needs requestLayout so onMeasure runs again; otherwise a redraw is enough,
        // and postInvalidate may also be called off the UI thread.
        if (maxWidth != measuredWidth || maxHeight != measuredHeight) {
            measuredWidth = maxWidth
            measuredHeight = maxHeight
            requestLayout()
        } else {
            postInvalidate()
        }
    }

    /**
     * Returns the tight glyph bounds, not the advance width, so rows with different glyphs can get
     * different heights.
     */
    private fun measureText(text: String, paint: TextPaint): Rect {
        val outBounds = Rect()
        paint.getTextBounds(text, 0, text.length, outBounds)
        return outBounds
    }

    /**
     * Order matters: the array must exist before populateEntries writes it, and both must happen
     * before updateLayout measures the entries.
     */
    final override fun onFinishInflate() {
        super.onFinishInflate()
        @Suppress("UNCHECKED_CAST")
        entries = arrayOfNulls<String>(getEntryCount()) as Array<String>
        populateEntries()
        updateLayout()
    }

    final override fun onDraw(canvas: Canvas) {
        // Each line's top is used as the text baseline y, not the top of the glyphs.
        lines.forEach { line -> canvas.drawText(line.label, line.left, line.top, line.textPaint) }
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST the smaller of the parent's limit and the content
     * size, and any other mode the content size; floats are truncated, e.g. 108.7 becomes 108.
     */
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val targetWidth: Int
        val targetHeight: Int

        when (View.MeasureSpec.getMode(widthMeasureSpec)) {
            View.MeasureSpec.EXACTLY -> {
                targetWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            }

            View.MeasureSpec.AT_MOST -> {
                targetWidth = View.MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(measuredWidth.toInt())
            }

            else -> {
                targetWidth = measuredWidth.toInt()
            }
        }

        when (View.MeasureSpec.getMode(heightMeasureSpec)) {
            View.MeasureSpec.EXACTLY -> {
                targetHeight = View.MeasureSpec.getSize(heightMeasureSpec)
            }

            View.MeasureSpec.AT_MOST -> {
                targetHeight = View.MeasureSpec.getSize(heightMeasureSpec).coerceAtMost(measuredHeight.toInt())
            }

            else -> {
                targetHeight = measuredHeight.toInt()
            }
        }
        setMeasuredDimension(targetWidth, targetHeight)
    }
}
