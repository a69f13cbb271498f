/*
 * Reports whether output may be reaching a screen other than the device's own. The restriction
 * flag passed to the constructor gates everything: when it is false, isConnected returns false
 * without running any check. Otherwise it tries the media-route check, the secondary-display check
 * and the HDMI switch file in that order. The first one that returns true stops the rest.
 */
package com.welravel.skystore.core.model.checker;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.welravel.skystore.support.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class MRScreenMirroringChecker implements ScreenMirroringChecker {
    private static final String TAG = MRScreenMirroringChecker.class.getName();

    private final MediaRouter mediaRouter;
    private final MediaRouteSelector liveVideoSelector;
    private final boolean isScreenMirroringRestricted;
    /**
     * Typed as Object and cast to DisplayManager only when displays are listed, so any other
     * object makes that cast fail.
     */
    private final Object displayManager;

    public MRScreenMirroringChecker(boolean isScreenMirroringRestricted,
                                    MediaRouter mediaRouter,
                                    Object displayManager) {
        this.isScreenMirroringRestricted = isScreenMirroringRestricted;
        this.mediaRouter = mediaRouter;
        this.displayManager = displayManager;
        // Built once, so every route query matches routes that support the live-video category.
        liveVideoSelector = new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO).build();
    }

    @Override
    public boolean isConnected() {
        boolean isMRForbidden = isScreenMirroringRestricted && (hasForbiddenMediaRoute() || hasForbiddenDisplays() || isHDMISwitchSet());
        return isMRForbidden;
    }

    private boolean hasForbiddenDisplays() {
        boolean hasForbiddenDisplays = false;
        // Below API level 17 no displays are examined and the result is false.
        if (Build.VERSION.SDK_INT >= 17) {
            for (Display display : ((DisplayManager) displayManager).getDisplays()) {
                int flagPresentation = display.getFlags() & Display.FLAG_PRESENTATION;
                int flagSecure = display.getFlags() & Display.FLAG_SECURE;
                boolean isPrimaryDisplay = (display.getDisplayId() == Display.DEFAULT_DISPLAY);
                // Any display other than the default one counts, whatever its presentation or
                // secure flags.
                if (!isPrimaryDisplay) {
                    hasForbiddenDisplays = true;
                    break;
                }
            }
        }
        Log.i(TAG, String.format("hasForbiddenDisplays: %s", hasForbiddenDisplays));
        return hasForbiddenDisplays;
    }

    private boolean hasForbiddenMediaRoute() {
        boolean isSelectedRouteMirroring = mediaRouter.getSelectedRoute().getPresentationDisplay() != null;
        // Require-match limits the query to the live-video selector, and ignore-default leaves out
        // the default route. Any other route offering live video counts even when it is not
        // selected.
        boolean isAnyLiveVideoRoute = mediaRouter.isRouteAvailable(liveVideoSelector, MediaRouter.AVAILABILITY_FLAG_REQUIRE_MATCH | MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
        boolean isMRForbidden = isSelectedRouteMirroring || isAnyLiveVideoRoute;
        Log.i(TAG,String.format("hasForbiddenMediaRoute: %s ([isSelectedRouteMirroring:%s] || [isAnyLiveVideoRoute:%s])",Boolean.toString(isMRForbidden),Boolean.toString(isSelectedRouteMirroring),Boolean.toString(isAnyLiveVideoRoute)));
        return isMRForbidden;
    }


    private boolean isHDMISwitchSet() {
        // Falls back to the second path only when the first is absent; if neither exists, the
        // Scanner constructor throws and the check reports false.
        File hdmiSwitch = new File("/sys/devices/virtual/switch/hdmi/state");
        if (!hdmiSwitch.exists()) {
            hdmiSwitch = new File("/sys/class/switch/hdmi/state");
        }
        try (Scanner scn = new Scanner(hdmiSwitch)) {
            int result = scn.nextInt();
            // Only the first integer in the file is read, and any positive value means the switch
            // is set.
            return result > 0;
        } catch (FileNotFoundException e) {
            Log.w(this.getClass().getSimpleName(), "HDMI Switch check failed", e);
            return false;
        }
    }
}
