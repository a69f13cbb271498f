/*
 * A View whose touch handling is switched by a flag: while enabled it consumes every touch, and
 * otherwise it declines them so they reach the views beneath it.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchEventFilter extends View {
    /**
     * False by default, so touches pass through until setTouchDisabled(true) is called.
     */
    boolean touchDisabled = false;

    public TouchEventFilter(Context context) {
        super(context);
    }

    public TouchEventFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isTouchDisabled() {
        return touchDisabled;
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the gesture, so views behind get none of it. Returning false on
        // ACTION_DOWN means this view gets no further events of that gesture.
        return touchDisabled;
    }
}
