package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The player's position bar.
 */
public class SkySeekBar extends AppCompatSeekBar {

    public SkySeekBar(Context context) {
        super(context);
    }

    public SkySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The thumb drawable; its bounds give the thumb's position on the bar.
     */
    public Drawable getSeekBarThumb() {
        return getThumb();
    }
}
