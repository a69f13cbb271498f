/*
 * Reads the default display's pixel format once, at construction, and turns it into two integer
 * codes that DisplayInfo exposes. The three formats checked, plus format 5, give 1 for both codes.
 * Any other format gives 4 for both.
 */
package com.welravel.skystore.player.media;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

/**
 * Android specific implementation
 */
public class AndroidDisplayInfo implements DisplayInfo {

    private int colorDepth;
    private int screenPixelFormat;

    public AndroidDisplayInfo(final Context context) {

        final int displayFormat = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getPixelFormat();

        colorDepth = 4;

        // 5 is the BGRA_8888 display format
        if (displayFormat == PixelFormat.RGBA_8888 || displayFormat == PixelFormat.RGBX_8888 || displayFormat == PixelFormat.RGB_888 || displayFormat == 5) {

            colorDepth = 1;
            screenPixelFormat = 1;
        } else {

            screenPixelFormat = 4;
        }

        // This model override runs after the format check and sets only screenPixelFormat back to
        // 4, so on that model colorDepth can still be 1.
        if (Build.MODEL.equals("Milestone")) {
            screenPixelFormat = 4;
        }

    }

    @Override
    public int getColorDepth() {
        return colorDepth;
    }

    @Override
    public int getScreenPixelFormat() {
        return screenPixelFormat;
    }

}
