// Stand-in for the Adobe mobile SDK's core entry point, under the name the app uses (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile;

/** Holds the push identifier the app hands over; no marketing service is reached. */
public final class d_2 {
    private static volatile String pushIdentifier;

    private d_2() {
    }

    /** setPushIdentifier. */
    public static void c(String token) {
        pushIdentifier = token;
    }

    public static String pushIdentifier() {
        return pushIdentifier;
    }
}
