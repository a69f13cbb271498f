/*
 * Marks views and checkpoints by writing log lines with fixed tags. The view id goes under
 * "testfairy-secure-viewid" and checkpoint names go under "testfairy-checkpoint". hideView logs
 * only when the test_fairy_restricted boolean resource is true. alwaysHideView logs
 * unconditionally.
 */
package com.welravel.skystore.core.util;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.support.util.Log;

import java.util.HashSet;
import java.util.Set;

public class TestFairy {
    /**
     * This holds five analytic data keys. Double-brace initialisation makes an anonymous HashSet
     * subclass; the set is public and mutable, so any caller can change the shared contents.
     */
    public static final Set<String> analyticsFilter = new HashSet<String>() {{
        add(AnalyticDataKey.PROFILE_ID.getDataKey());
        add(AnalyticDataKey.DAY_HOUR_MINUTE.getDataKey());
        add(AnalyticDataKey.SECTION_0.getDataKey());
        add(AnalyticDataKey.SECTION_1.getDataKey());
        add(AnalyticDataKey.SECTION_2.getDataKey());
    }};

    public static void alwaysHideView(int viewId) {
        hide(viewId);
    }

    public static void hideView(int viewId) {
        boolean testFairyRestricted = MainAppModule.resources().getBoolean(R.bool.test_fairy_restricted);
        if (testFairyRestricted) {
            hide(viewId);
        }
    }

    public static void checkpoint(String checkpointName) {
        Log.v("testfairy-checkpoint", checkpointName);
    }

    private static void hide(int viewId) {
        Log.d("testfairy-secure-viewid", String.valueOf(viewId));
    }
}
