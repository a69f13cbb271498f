/*
 * Looks up Android's connectivity service from the application context on every call, with no
 * caching.
 */
package com.welravel.skystore.core.module.model;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welravel.skystore.core.module.MainAppModule;

public class ConnectivityManagerModule {

    public static ConnectivityManager connectivityManager() {
        return (ConnectivityManager)MainAppModule.mainAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
