/*
 * Told when scrolling to a child view ends, with the horizontal offset reached.
 */
package com.welravel.skystore.core.controller.listener;

import android.view.View;

public interface OnScrollFinishedListener {
    void onScrollToViewFinished(final View childView, final int horizontalOffset);
}
