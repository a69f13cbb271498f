/*
 * Reads the installed app's version name and code from the package manager. Each getter looks the
 * package info up again on every call.
 */
package com.welravel.skystore.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The version from the package manager; empty name and code 0 when the package can't be read.
 */
public class AndroidAppVersion implements AppVersion {

    private final Context context;

    public AndroidAppVersion(Context context) {
        this.context = context;
    }

    @Override
    public String getVersionName() {
        final PackageInfo info = packageInfo();
        // A package with no version name set also gives an empty string, never null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    @Override
    public int getAppVersionCode() {
        final PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    private PackageInfo packageInfo() {
        try {
            // Flags 0 asks for no extra package details; only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
