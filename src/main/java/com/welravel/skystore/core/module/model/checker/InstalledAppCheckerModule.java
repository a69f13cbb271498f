/*
 * Supplies an installed-app checker bound to the main application context from MainAppModule. Each
 * call returns a newly built AndroidInstalledAppChecker.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.model.checker.AndroidInstalledAppChecker;
import com.welravel.skystore.core.model.checker.InstalledAppChecker;
import com.welravel.skystore.core.module.MainAppModule;

public class InstalledAppCheckerModule {
    public static InstalledAppChecker installedAppChecker() {
        return new AndroidInstalledAppChecker(MainAppModule.mainAppContext());
    }
}
