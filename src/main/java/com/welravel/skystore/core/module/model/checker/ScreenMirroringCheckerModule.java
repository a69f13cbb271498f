/*
 * Builds a screen-mirroring checker from the media router and display manager modules, plus a flag
 * derived from whether the environment is debug.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.model.checker.MRScreenMirroringChecker;
import com.welravel.skystore.core.model.checker.ScreenMirroringChecker;
import com.welravel.skystore.core.module.model.DisplayManagerModule;
import com.welravel.skystore.core.module.model.MediaRouterModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;

public class ScreenMirroringCheckerModule {

    public static ScreenMirroringChecker screenMirroringChecker(){
        // True in non-debug environments and false when EnvironmentHelper reports debug.
        boolean numberOfScreensBlockingUnreliable = !EnvironmentHelper.isDebug();
        return new MRScreenMirroringChecker(numberOfScreensBlockingUnreliable, MediaRouterModule.mediaRouter(), DisplayManagerModule.displayManager());
    }
}
