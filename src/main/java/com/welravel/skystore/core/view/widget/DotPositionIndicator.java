/*
 * Draws a row of filled circles, one per page, and paints the current page's circle white over the
 * grey row, centred across the padded width. Callers set the count and the current item, and each
 * setter invalidates so onDraw repaints. An index past the end is wrapped modulo the count and
 * drawn on the next pass. Measuring derives the natural width from count and radius and the height
 * from the radius, and SavedState keeps both values across instance-state saves. Visibility is
 * forced to GONE for one page or for fifteen or more.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.welravel.skystore.core.R;

public class DotPositionIndicator extends View {

    /**
     * Counts at or above this make setVisibility hide the indicator.
     */
    private static final int PAGINATION_THRESHOLD = 15;

    /**
     * Stretches the three-radius step between dot centres; with radius 4 the centres sit 4 * 3 *
     * 1.6 = 19.2 px apart.
     */
    private static final float SPACER = 1.6f;
    private int currentPage;
    private int count;
    private float radius;
    private final Paint paintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotPositionIndicator(Context context) {
        super(context);
        postConstruct();
    }

    public DotPositionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        postConstruct();
    }

    public DotPositionIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postConstruct();
    }

    /**
     * All three constructors call this, so every instance reads the radius and both colours from
     * resources once.
     */
    private void postConstruct() {
        Resources res = getResources();
        radius = res.getDimension(R.dimen.circle_indicator_radius);
        paintUnselected.setStyle(Paint.Style.FILL);
        paintUnselected.setColor(res.getColor(R.color.grey));
        paintSelected.setStyle(Paint.Style.FILL);
        paintSelected.setColor(res.getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw, and returning here also keeps the modulo below from dividing by zero.
        if (count == 0) {
            return;
        }
        // For example, page 7 with count 5 becomes 2; setCurrentItem invalidates, so the dot
        // appears on the next draw pass rather than this one.
        if (currentPage >= count) {
            setCurrentItem(currentPage % count);
            return;
        }

        final int w = this.getWidth();
        final int l = this.getPaddingLeft();
        final int r = this.getPaddingRight();
        final int t = this.getPaddingTop();
        final float suggestedRadius = radius;
        final float offset = (radius * 3.0f);
        // First dot centre; with width 100, no padding, radius 4 and count 3, offset is 12, the
        // span term is (57.6 - 12) / 2 = 22.8, and x = 4 + 50 - 22.8 = 31.2.
        float x = l + suggestedRadius + ((w - l - r) / 2.0f - (((offset * count * SPACER) - offset) / 2.0f));
        // The dot's top edge rests on the top padding.
        float y = t + suggestedRadius;

        for (int i = 0; i < this.count; i++) {
            final float positionX = x + (offset * i * SPACER);
            // Grey dots are skipped entirely while the unselected paint is fully transparent.
            if (paintUnselected.getAlpha() > 0) {
                canvas.drawCircle(positionX, y, suggestedRadius, paintUnselected);
            }
        }
        // Drawn after the grey row so it covers the grey dot at the current page.
        canvas.drawCircle(x + (currentPage * offset * SPACER), y, radius, paintSelected);
    }

    /**
     * No range check; a current page beyond the new count is wrapped at the next draw.
     */
    public void setCount(int count) {
        this.count = count;
        this.invalidate();
    }

    public void setCurrentItem(int currentPage) {
        this.currentPage = currentPage;
        this.invalidate();
    }

    @Override
    public void setVisibility(final int visibility) {
        // The requested value is replaced by GONE when count is 1 or at least the threshold;
        // setCount does not call this, so the rule only applies on the next setVisibility call.
        super.setVisibility(count == 1 || count >= PAGINATION_THRESHOLD ? View.GONE : visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureLong(widthMeasureSpec);
        int height = measureShort(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * An exact spec or a zero count takes the spec size; otherwise the width is derived from count
     * and radius, capped by the spec size under AT_MOST.
     */
    private int measureLong(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if ((specMode == MeasureSpec.EXACTLY) || (count == 0)) {
            result = specSize;
        } else {
            float pageDimension = radius * 3 * SPACER;
            // For example, radius 4, count 3 and no padding give 3 * 19.2 - 4 + 1 = 54.6,
            // truncated to 54.
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * pageDimension) - radius
                    + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * One dot diameter plus vertical padding and 1 px before truncation; radius 4 with no padding
     * gives 9.
     */
    private int measureShort(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below; requestLayout follows
        // because the restored count changes the measured width.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        count = savedState.count;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.currentPage = this.currentPage;
        ss.count = this.count;
        return ss;
    }

    /**
     * The parcel constructor must read currentPage then count, the same order writeToParcel writes
     * them.
     */
    static class SavedState extends BaseSavedState {
        int currentPage;
        int count;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel in) {
            super(in);
            this.currentPage = in.readInt();
            this.count = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
            dest.writeInt(count);
        }

        /**
         * Required by Parcelable to rebuild a SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
