/*
 * Static helpers that report Cast events to the shared analytics tracker. Each method fills one
 * tracker with a section, link name, action and the current login status, plus event-specific
 * fields such as device model or video title, then sends it with trackAction. Login status is read
 * from the account manager at the moment of each call, so it reflects sign-in state when the event
 * fires.
 */
package com.welravel.skystore.core.controller.ChromeCast;

import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;

public class ChromeCastAnalytics {

    /**
     * isChromecastAvailable is sent exactly as given, as a string, under CHROMECAST_AVAILABLE; the
     * action is fixed to "on load".
     */
    public static void sendChromeCastAvailableAnalytics(String section, String isChromecastAvailable){
        AnalyticsModule.analytics()
                .put(AnalyticDataKey.SECTION_0, section)
                .put(AnalyticDataKey.LINK_NAME, "chromecast available")
                .put(AnalyticDataKey.CHROMECAST_AVAILABLE, isChromecastAvailable)
                .put(AnalyticDataKey.ACTION, "on load")
                .put(AnalyticDataKey.LOGIN_STATUS, getLoginStatus())
                .trackAction();
    }

    /**
     * chromeCastModel is whatever the caller passes; it is recorded under CHROMECASTMODEL with the
     * fixed "chromecast_connected" action.
     */
    public static void sendChromeCastDeviceConnectedAnalytics(String section, String chromeCastModel){
        AnalyticsModule.analytics()
                .put(AnalyticDataKey.SECTION_0, section)
                .put(AnalyticDataKey.LINK_NAME, "chromecast connected")
                .put(AnalyticDataKey.ACTION, "chromecast_connected")
                .put(AnalyticDataKey.CHROMECASTMODEL, chromeCastModel)
                .put(AnalyticDataKey.LOGIN_STATUS, getLoginStatus())
                .trackAction();
    }

    /**
     * Unlike the connect event, no device model is sent.
     */
    public static void sendChromeCastDeviceDisconnectedAnalytics(String section){
        AnalyticsModule.analytics().put(AnalyticDataKey.SECTION_0, section)
                .put(AnalyticDataKey.LINK_NAME, "chromecast disconnected")
                .put(AnalyticDataKey.ACTION, "chromecast_disconnected")
                .put(AnalyticDataKey.LOGIN_STATUS, getLoginStatus())
                .trackAction();
    }

    /**
     * The section is fixed to "playback" rather than passed in; title, purchase type and model go
     * through unchanged.
     */
    public static void sendChromeCastPlaying(String videoTitle, String purchaseType, String chromecastModel){
        AnalyticsModule.analytics()
                .put(AnalyticDataKey.SECTION_0, "playback")
                .put(AnalyticDataKey.ACTION, "chromecast_playing")
                .put(AnalyticDataKey.LINK_NAME, "chromecast playing")
                .put(AnalyticDataKey.LOGIN_STATUS, getLoginStatus())
                .put(AnalyticDataKey.VIDEO_TITLE, videoTitle)
                .put(AnalyticDataKey.PURCHASE_TYPE, purchaseType)
                .put(AnalyticDataKey.CHROMECASTMODEL, chromecastModel)
                .trackAction();
    }

    /**
     * Maps signed in to "logged in" and anything else to "logged out"; every event above includes
     * this value.
     */
    private static String getLoginStatus() {
        boolean isSignedIn = AccountManagerModule.skyAccountManager().isSignedIn();
        return isSignedIn ? "logged in" : "logged out";
    }
}
