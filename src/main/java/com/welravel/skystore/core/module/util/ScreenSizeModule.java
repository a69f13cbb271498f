/*
 * Answers questions about the display: its size class, its pixel width and height, its
 * orientation, and an image mesh alias string. The width, height and deprecated orientation
 * methods each query the window manager's default display afresh. getAliasValue combines
 * screenSize with isLandscape(Resources) to pick one of six string resources, and getAlias wraps
 * that choice in a query parameter.
 */
package com.welravel.skystore.core.module.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.ScreenSize;

public class ScreenSizeModule {

    public static ScreenSize screenSize() {
        // Reads the sw_dp integer resource on every call and maps it through
        // ScreenSize.fromScreenWidth.
        return ScreenSize.fromScreenWidth(MainAppModule.resources().getInteger(R.integer.sw_dp));
    }

    public static int screenWidth() {
        WindowManager wm = (WindowManager) MainAppModule.mainAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int screenHeight() {
        WindowManager wm = (WindowManager) MainAppModule.mainAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    @Deprecated
    public static boolean isLandscape() {
        WindowManager wm = (WindowManager) MainAppModule.mainAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Compares pixel dimensions, so a square display counts as portrait; for example, 1920 by
        // 1080 gives true.
        return size.x > size.y;
    }

    public static boolean isLandscape(Resources resources) {
        // Reads the orientation from the given resources' configuration instead of measuring the
        // display.
        return Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation;
    }

    @Deprecated
    public static String getAlias(final boolean franchise) {
        // Produces "&name=value", where name is the mesh query variable string resource and value
        // comes from getAliasValue; with variable v and value w, the result is "&v=w".
        return String.format("&%s=%s", MainAppModule.mainApp().getString(R.string.constant_image_mesh_query_variable), getAliasValue(franchise));
    }

    public static String getAliasValue(final boolean franchise) {
        // Phones ignore orientation and only vary by franchise. Any other size class takes the
        // tablet branch, which picks landscape or portrait from the current configuration.
        if (screenSize() == ScreenSize.PHONE) {
            return franchise ? MainAppModule.mainApp().getString(R.string.constant_mesh_phone_portrait_franchise) : MainAppModule.mainApp().getString(R.string.constant_mesh_phone_portrait);
        } else {
            if (franchise) {
                return isLandscape(MainAppModule.mainApp().getResources()) ? MainAppModule.mainApp().getString(R.string.constant_mesh_tablet_landscape_franchise) : MainAppModule.mainApp().getString(R.string.constant_mesh_tablet_portrait_franchise);
            }
            return isLandscape(MainAppModule.mainApp().getResources()) ? MainAppModule.mainApp().getString(R.string.constant_mesh_tablet_landscape) : MainAppModule.mainApp().getString(R.string.constant_mesh_tablet_portrait);
        }
    }
}
