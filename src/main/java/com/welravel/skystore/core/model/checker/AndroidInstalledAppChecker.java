/*
 * Reports whether any launchable app matches a package name in the comma-separated restrictedApps
 * resource string. It queries every activity with the MAIN action and LAUNCHER category. It then
 * compares each activity's package name against the trimmed list entries, ignoring case, and
 * returns on the first match.
 */
package com.welravel.skystore.core.model.checker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

import java.util.List;

public class AndroidInstalledAppChecker implements InstalledAppChecker {

    private final Context context;

    public AndroidInstalledAppChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasRestrictedAppsInstalled() {
        Intent getApps = new Intent(Intent.ACTION_MAIN, null);
        getApps.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(getApps, 0);

        String restrictedAppsStr = MainAppModule.resources().getString(R.string.restrictedApps);
        // For example, "com.a, com.b" splits into "com.a" and " com.b"; the trim below lets the
        // second entry match com.b.
        String[] restrictedAppsArr = restrictedAppsStr.split(",");

        if (availableActivities.size() > 0) {
            for (ResolveInfo ri : availableActivities) {
                for (String restrictedApp : restrictedAppsArr) {
                    // Activities with no activity info, application info or package name are
                    // skipped rather than failing.
                    if (ri.activityInfo != null
                            && ri.activityInfo.applicationInfo != null
                            && ri.activityInfo.applicationInfo.packageName != null
                            && ri.activityInfo.applicationInfo.packageName.equalsIgnoreCase(restrictedApp.trim())
                            ) return true;
                }
            }
        }

        return false;
    }

}
