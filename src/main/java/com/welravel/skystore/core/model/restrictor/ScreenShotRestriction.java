/*
 * Contract for applying a screenshot restriction to one window.
 */
package com.welravel.skystore.core.model.restrictor;

import android.view.Window;

public interface ScreenShotRestriction {
    void initialize(Window window);
}
