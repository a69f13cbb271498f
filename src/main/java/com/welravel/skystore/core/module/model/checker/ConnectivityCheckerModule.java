/*
 * Supplies a connectivity checker bound to the platform connectivity manager and the main
 * application context, both fetched from their modules. Every call returns a newly built
 * AndroidConnectivityChecker.
 */
package com.welravel.skystore.core.module.model.checker;

import com.welravel.skystore.core.model.checker.AndroidConnectivityChecker;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.ConnectivityManagerModule;

public class ConnectivityCheckerModule {
    public static ConnectivityChecker androidConnectivityChecker() {
        return new AndroidConnectivityChecker(ConnectivityManagerModule.connectivityManager(), MainAppModule.mainAppContext());
    }
}
