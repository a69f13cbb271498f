/*
 * Static factories for the developer tools screens and pages, each returning a new instance on
 * every call.
 */
package com.welravel.skystore.core.phenix.devtools;

import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.AppVersionModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.envselection.EnvironmentListScreen;
import com.welravel.skystore.core.phenix.devtools.envselection.EnvironmentSelectionPage;
import com.welravel.skystore.core.phenix.devtools.info.DevInfoScreen;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.user.authentication.UserSessionDto;

import java.util.List;

public class Module {

    /**
     * Pulls the app version, preferences and base header data from their modules; userProfile may
     * be null, because the page controller first passes null before the session loads.
     */
    public static DevInfoScreen devInfoScreen(final UserSessionDto userProfile) {
        return new DevInfoScreen(AppVersionModule.appVersion(), SkyPreferencesModule.skyPreferences(), userProfile,
                HeaderProviderModule.getBaseAcetraxHeaderData());
    }

    public static DevToolsPage devToolsPage() {
        return new DevToolsPage();
    }

    /**
     * Wraps the given list in a new screen; the list is passed as is.
     */
    public static EnvironmentListScreen environmentListScreen(List<Environment> environments) {
        return new EnvironmentListScreen(environments);
    }

    public static EnvironmentSelectionPage environmentSelectionPage() {
        return new EnvironmentSelectionPage();
    }
}
