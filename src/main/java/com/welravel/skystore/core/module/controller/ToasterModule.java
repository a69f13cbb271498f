/*
 * Builds a new toast presenter on each call; both factories share one tick icon and one placement
 * rule. skyToaster passes no duration, while longToaster passes Toast.LENGTH_LONG.
 */
package com.welravel.skystore.core.module.controller;

import android.view.Gravity;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.core.view.SkyToaster;
import com.welravel.skystore.core.view.Toaster;

public class ToasterModule {
    public static Toaster skyToaster() {
        return new SkyToaster(MainAppModule.mainAppContext(), checkMark(), gravity(), AnalyticsModule.analytics());
    }

    public static Toaster longToaster() {
        return new SkyToaster(MainAppModule.mainAppContext(), checkMark(), gravity(), android.widget.Toast.LENGTH_LONG, AnalyticsModule.analytics());
    }

    private static int checkMark() {
        // Phones get the xxsmall tick drawable; any other screen size gets the xsmall one.
        return ScreenSizeModule.screenSize() == ScreenSize.PHONE ? R.drawable.ic_linear_tick_xxsmall_on : R.drawable.ic_linear_tick_xsmall_on;
    }

    private static int gravity() {
        // Toasts sit at the bottom and stretch across the full width.
        return Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
    }
}
