package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, used in layouts and built in code like a plain button.
 */
public class SkyButton extends AppCompatButton {

    public SkyButton(Context context) {
        super(context);
    }

    public SkyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
