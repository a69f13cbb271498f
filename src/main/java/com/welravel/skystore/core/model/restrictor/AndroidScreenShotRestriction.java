/*
 * Applies a screenshot restriction to an Android window. When built with true, initialize sets
 * FLAG_SECURE on the window, which blocks screenshots and non-secure displays. When built with
 * false, nothing changes.
 */
package com.welravel.skystore.core.model.restrictor;

import android.view.Window;
import android.view.WindowManager;

public class AndroidScreenShotRestriction implements ScreenShotRestriction {
    private final boolean restrictScreenshot;

    public AndroidScreenShotRestriction(boolean restrictScreenshot) {
        this.restrictScreenshot = restrictScreenshot;
    }

    @Override
    public void initialize(Window window) {
        if(restrictScreenshot) window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}
