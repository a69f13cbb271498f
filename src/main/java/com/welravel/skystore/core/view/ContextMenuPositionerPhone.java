/*
 * Positions a phone context menu by adding 15 pixels to the view's current top padding, ignoring
 * the activity, point and position arguments; repeated calls keep adding.
 */
package com.welravel.skystore.core.view;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class ContextMenuPositionerPhone implements ViewPositioner {
    private static int MAGIC_NUMBER = 15;

    @Override
    public void positionView(Activity activity, final View view, Point where, Position position) {
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop() + MAGIC_NUMBER,
                view.getPaddingRight(),
                view.getPaddingBottom());
    }
}
