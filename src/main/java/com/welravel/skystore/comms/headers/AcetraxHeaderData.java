/*
 * Gathers fixed per-device values for request headers: the device id, the OS name from resources,
 * the caller's key, device type and application name, and the app version parsed from the package
 * version name. Every value is read once in the constructor and kept in a public final field.
 */
package com.welravel.skystore.comms.headers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.welravel.skystore.comms.R;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.annotation.DeviceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AcetraxHeaderData {
    public final String TAG = AcetraxHeaderData.class.getName();

    public final String androidID;
    public final String deviceType;
    public final String deviceOS;
    public final String apiKey;
    public final String version;
    public final String skyOTTApplication;

    /**
     * The pattern matches a leading run of digits and dots, so "4.12.0-beta" yields "4.12.0".
     * Because * also allows zero characters, find succeeds at index 0; a name like "a1.2"
     * therefore yields an empty string rather than "1.2".
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("([0-9.]*)");

    public AcetraxHeaderData(Context context, String apiKey, String deviceType, String skyOTTApplication) {
        Resources resources = context.getResources();

        this.androidID = DeviceUtils.getDeviceId(context);
        this.deviceType = deviceType;
        this.deviceOS = resources.getString(R.string.device_os);
        this.apiKey = apiKey;
        this.version = getVersion(context);
        this.skyOTTApplication = skyOTTApplication;
    }

    private String getVersion(Context context) {
        String version = "";

        // Any failure is logged and leaves version empty, for example a package that is not found
        // or a null versionName.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            Matcher matcher = VERSION_PATTERN.matcher(packageInfo.versionName);

            if (matcher.find()) {
                version = matcher.group(1);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return version;
    }
}
