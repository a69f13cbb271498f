/*
 * Clickable text span that draws its text in one fixed color and without an underline. Subclasses
 * supply the click action.
 */
package com.welravel.skystore.core.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

public abstract class SkyClickableSpan extends ClickableSpan {
    private static final int DEFAULT_COLOR_RES_ID = R.color.light_blue_1;

    private final int color_2;

    public SkyClickableSpan() {
        // The default color is resolved from the main app context, so that context must be
        // available before this constructor runs.
        this.color_2 = MainAppModule.mainAppContext().getResources().getColor(DEFAULT_COLOR_RES_ID);
    }

    /**
     * Takes a resolved color value, not a resource id.
     */
    public SkyClickableSpan(int color) {
        this.color_2 = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color_2);
        ds.setUnderlineText(false);
    }

}
