/*
 * Builds a new screen mirroring restriction on each call. It wires the restriction to the media
 * router, display manager, main-thread handler and mirroring checker, each fetched from its own
 * provider module.
 */
package com.welravel.skystore.core.module.model.restrictor;

import com.welravel.skystore.core.model.restrictor.MRScreenMirroringRestriction;
import com.welravel.skystore.core.model.restrictor.ScreenMirroringRestriction;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.module.model.DisplayManagerModule;
import com.welravel.skystore.core.module.model.MediaRouterModule;
import com.welravel.skystore.core.module.model.checker.ScreenMirroringCheckerModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;

/**
 * Provides the screen mirroring restriction.
 */
public class ScreenMirroringRestrictionModule {

    public static ScreenMirroringRestriction screenMirroringRestriction() {
        // The first argument is the negation of the debug flag, so debug builds construct the
        // restriction with false and all other builds with true.
        return new MRScreenMirroringRestriction(
                !EnvironmentHelper.isDebug(),
                MediaRouterModule.mediaRouter(),
                DisplayManagerModule.displayManager(),
                HandlerModule.mainThreadHandler(),
                ScreenMirroringCheckerModule.screenMirroringChecker());
    }

}
