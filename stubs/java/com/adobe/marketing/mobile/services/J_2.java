// Stand-in for the Adobe mobile SDK's service provider (services.ServiceProvider), under the name the app uses (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile.services;

import android.app.Activity;

/** The SDK's services; only the app context service, which knows the activity in front. */
public final class J_2 {
    private static final J_2 INSTANCE = new J_2();

    private final a_2 appContextService = new a_2();

    private J_2() {
    }

    /** The shared provider. */
    public static J_2 f() {
        return INSTANCE;
    }

    /** The app context service. */
    public a_2 a() {
        return appContextService;
    }

    /** The app context service: the activity in front, as the app's lifecycle reports it. */
    public static final class a_2 {
        private volatile Activity currentActivity;

        /** The activity in front, or null when none is. */
        public Activity c() {
            return currentActivity;
        }

        /** Records the activity in front (null when it goes). */
        public void d(Activity activity) {
            currentActivity = activity;
        }
    }
}
