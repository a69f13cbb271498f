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
     * Matching is on the exact value: 600 gives SMALL_TABLET, 720 gives LARGE_TABLET, and any
     * other value (e.g. 601 or 800) gives PHONE.
     */
    public static ScreenSize fromScreenWidth(int screenWidthDp) {
        switch (screenWidthDp) {
            case SMALL_TABLET_SW_DP:
                return SMALL_TABLET;
            case LARGE_TABLET_SW_DP:
                return LARGE_TABLET;
            default:
                return PHONE;
        }
    }
}
