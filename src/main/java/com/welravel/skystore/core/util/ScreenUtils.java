/*
 * Estimates the height of the system bar from the decor view. It compares the decor's global
 * visible rectangle with the window's visible display frame, measures the gap at the top and at
 * the bottom, and returns the larger gap.
 */
package com.welravel.skystore.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

public class ScreenUtils {

    public static int getNotificationBarHeight(final Activity cActivity) {

        Rect rectangle = new Rect();
        Rect contentViewTemp = new Rect();
        Window window = cActivity.getWindow();

        window.getDecorView().getGlobalVisibleRect(rectangle);
        window.getDecorView().getWindowVisibleDisplayFrame(contentViewTemp);

        int diffBottom = contentViewTemp.top - rectangle.top;
        int diffTop = rectangle.bottom - contentViewTemp.bottom;

        // For example, a decor top of 0 with a frame top of 63 and equal bottoms gives gaps of 63
        // and 0, so the result is 63.
        return diffTop > diffBottom ? diffTop : diffBottom;
    }
}
