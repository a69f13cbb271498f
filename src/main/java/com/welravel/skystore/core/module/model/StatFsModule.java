/*
 * Creates StatFs objects that report space on the system, data, primary shared and secondary
 * external storage. The secondary volume is the second entry of the app's external files
 * directories, and it counts only when it is present, mounted and writable. Each call builds a new
 * StatFs, so its figures are current as of that call.
 */
package com.welravel.skystore.core.module.model;

import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.welravel.skystore.core.module.MainAppModule;

import java.io.File;

public class StatFsModule {

    public static StatFs statFsRoot() {
        return new StatFs(Environment.getRootDirectory().getAbsolutePath());
    }
    public static StatFs statFsData() {
        return new StatFs(Environment.getDataDirectory().getAbsolutePath());
    }
    public static StatFs statFsInternal() {
        // Reads the primary shared storage directory that Environment reports.
        return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
    public static StatFs statFsExternal() {
        // Returns null when isExternalStorageConnected fails; otherwise it measures the first
        // secondary entry at index 1.
        return isExternalStorageConnected()
                ? new StatFs(ContextCompat.getExternalFilesDirs(MainAppModule.mainAppContext(), null)[1].getAbsolutePath())
                : null;
    }

    public static boolean isExternalStorageConnected() {
        // getExternalFilesDirs lists the primary volume first, so a length above 1 means there is
        // a second volume, and that entry can itself be null when the volume is unavailable.
        File file = ContextCompat.getExternalFilesDirs(MainAppModule.mainAppContext(), null).length > 1 ? ContextCompat.getExternalFilesDirs(MainAppModule.mainAppContext(), null)[1] : null;
        // The volume counts only if its directory exists, is writable and reports MEDIA_MOUNTED;
        // failing any of these tests returns false.
        if (file == null || !file.exists() || !file.canWrite() || !Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file))) {
            return false;
        }
        return true;
    }
}
