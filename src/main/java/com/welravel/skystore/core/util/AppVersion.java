package com.welravel.skystore.core.util;

/**
 * The installed app's version.
 */
public interface AppVersion {

    String getVersionName();

    int getAppVersionCode();
}
