// Stand-in for the Adobe mobile SDK's app context service, services.AppContextService (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile.services;

import android.app.Activity;

/** The app context service: the activity in front, as the app's lifecycle reports it. */
public final class AppContextService {
    private volatile Activity currentActivity;

    /** The activity in front, or null when none is. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Records the activity in front (null when it goes). */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
