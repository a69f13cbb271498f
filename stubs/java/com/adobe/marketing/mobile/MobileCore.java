// Stand-in for the Adobe mobile SDK's core entry point, MobileCore (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile;

/** Holds the push identifier the app hands over; no marketing service is reached. */
public final class MobileCore {
    private static volatile String pushIdentifier;

    private MobileCore() {
    }

    public static void setPushIdentifier(String token) {
        pushIdentifier = token;
    }

    public static String pushIdentifier() {
        return pushIdentifier;
    }
}
