/*
 * Creates a smooth list position adjuster whose timing value is the platform's medium animation
 * time, read as an integer resource on each call.
 */
package com.welravel.skystore.core.module.view;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.ListPositionAdjuster;
import com.welravel.skystore.core.view.widget.SmoothListPositionAdjuster;

public class ListPositionAdjusterModule {

    public static ListPositionAdjuster listPositionAdjuster() {
        return new SmoothListPositionAdjuster(MainAppModule.resources().getInteger(android.R.integer.config_mediumAnimTime));
    }
}
