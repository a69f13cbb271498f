/*
 * Loads bundled font files from the app assets on first use. Each typeface is kept in its own
 * static field so later calls reuse it instead of reading the asset again.
 */
package com.welravel.skystore.core.module.view;

import android.graphics.Typeface;

import com.welravel.skystore.core.module.MainAppModule;

/**
 * Provides Typeface
 * Note: SkyStore is using sky fonts
 */
public class TypefaceModule {

    /**
     * Each field stays null until its getter first runs successfully.
     */
    private static Typeface skyFont;
    private static Typeface skyMediumFont;
    private static Typeface skyBoldFont;
    private static Typeface skyIcons;
    private static Typeface courierNewFont;

    public static Typeface skyFont() {
        if (skyFont == null) {
            // If createFromAsset throws, the field is left unassigned, so the next call tries the
            // load again.
            skyFont = Typeface.createFromAsset(MainAppModule.resources().getAssets(), "sky_regular.ttf");
        }
        return skyFont;
    }

    public static Typeface skyMediumFont() {
        if (skyMediumFont == null) {
            skyMediumFont = Typeface.createFromAsset(MainAppModule.resources().getAssets(), "sky_medium.ttf");
        }
        return skyMediumFont;
    }

    public static Typeface skyBoldFont() {
        if (skyBoldFont == null) {
            skyBoldFont = Typeface.createFromAsset(MainAppModule.resources().getAssets(), "sky_bold.ttf");
        }
        return skyBoldFont;
    }

    public static Typeface courierNewFont() {
        if (courierNewFont == null) {
            courierNewFont = Typeface.createFromAsset(MainAppModule.resources().getAssets(), "courier_new.ttf");
        }
        return courierNewFont;
    }

}
