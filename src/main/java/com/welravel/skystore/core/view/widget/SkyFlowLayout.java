package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

/**
 * Lays its children out in rows, wrapping to a new row when one is full (cast, directors, genres).
 */
public class SkyFlowLayout extends FlexboxLayout {

    public SkyFlowLayout(Context context) {
        this(context, null);
    }

    public SkyFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFlexWrap(FlexWrap.WRAP);
    }
}
