/*
 * Adds nothing to AppCompatCheckBox; its three constructors pass the context, attributes and
 * default style straight through, so layouts can inflate it by this class name.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box.
 */
public class SkyCheckBox extends AppCompatCheckBox {

    public SkyCheckBox(Context context) {
        super(context);
    }

    public SkyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
