package com.welravel.skystore.core.view.widget;

/**
 * Layout that absorbs touches.
 * The actual method of absorption depends on the implementing class
 */
public interface ViewPagerTouchAbsorber {

    /**
     * @param rawX x coordinate of a touch event
     * @param rawY y coordinate of a touch event
     * @return Whether the layout should absorb the event or not.
     */
    boolean shouldAbsorbTouch(int rawX, int rawY);
}
