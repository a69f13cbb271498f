package com.welravel.skystore.core.util;

/**
 * Screen classes keyed by smallest width in dp.
 */
public enum ScreenSize {
    PHONE,
    SMALL_TABLET,
    LARGE_TABLET;

    private static final int SMALL_TABLET_SW_DP = 600;
    private static final int LARGE_TABLET_SW_DP = 720;

    /**
     * Matching is by threshold: 720 or more gives LARGE_TABLET, 600 to 719 gives SMALL_TABLET,
     * and anything below 600 gives PHONE.
     */
    public static ScreenSize fromScreenWidth(int screenWidthDp) {
        if (screenWidthDp >= LARGE_TABLET_SW_DP) {
            return LARGE_TABLET;
        }
        if (screenWidthDp >= SMALL_TABLET_SW_DP) {
            return SMALL_TABLET;
        }
        return PHONE;
    }
}
