package com.welravel.skystore.core.view.widget;

/**
 * Callback interface that is called when a sticky widget's status changes.
 *
 */
public interface StickyWidgetListener {

    /**
     * Called when the status of the view is updated.
     *
     * @param isSticking
     *            true if the view is now sticking to the top, false if not.
     * @param viewId
     *            the id of the view with updated status.
     */
    void onStickyStatusUpdated(boolean isSticking, int viewId);
}
