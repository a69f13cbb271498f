package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The player's position bar. It hands out its thumb so the position markers above the bar can
 * follow it.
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
     * The thumb drawable; its bounds are in the bar's own coordinates.
     */
    public Drawable getSeekBarThumb() {
        return getThumb();
    }
}
