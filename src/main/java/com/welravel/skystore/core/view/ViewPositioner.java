/*
 * Places a view inside an activity at a given point and position.
 */
package com.welravel.skystore.core.view;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public interface ViewPositioner {

    void positionView(Activity activity, View view, Point point, Position position);
}
