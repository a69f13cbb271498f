/*
 * Sends settings-screen analytics through the shared AnalyticsContext. Screen views are recorded
 * with trackState under SECTION_0, plus SECTION_1 for FAQ entries, and taps are recorded with
 * trackAction under LINK_AREA "settings" with a LINK_NAME. Each call starts a fresh context with
 * newContext, so no keys carry over between events. Menu taps first go through a
 * ContentType-to-name mapping, and types without a name send nothing.
 */
package com.welravel.skystore.presentation.settings;

import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.Locale;

public class SettingsAnalytics {

    private final AnalyticsContext analyticsContext;

    /**
     * Takes the context from AnalyticsModule once, and every tracking method reuses it.
     */
    public SettingsAnalytics() {
        analyticsContext = AnalyticsModule.analytics();
    }

    public void initializeSettingsSectionZeroAnalytics(String section) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, section)
                .trackState();
    }

    public void onItemClickedHelpAnalytics(String faq) {
        // Locale.ROOT keeps the lowercasing independent of the device language; a null faq throws
        // here before anything is tracked.
        final String lowerCaseFAQ = faq.toLowerCase(Locale.ROOT);

        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, "faq")
                .put(AnalyticDataKey.SECTION_1, lowerCaseFAQ)
                .trackState();
    }

    public void onItemSelectedSettingAnalytics(ContentType contentType, boolean showsMySkyAccountLabel, boolean showsLinkMySkyPinLabel) {
        final String analyticsFriendly = mapContentTypeToAnalyticsLinkName(contentType, showsMySkyAccountLabel, showsLinkMySkyPinLabel);

        // A null result from the mapping, as for a ContentType not listed there, skips the event
        // entirely.
        if (!Strings.isNullOrEmpty(analyticsFriendly)) {
            analyticsContext.newContext()
                    .put(AnalyticDataKey.LINK_AREA, "settings")
                    .put(AnalyticDataKey.LINK_NAME, analyticsFriendly)
                    .trackAction();
        }
    }

    /**
     * Sent as an action with a fixed LINK_NAME, without going through the ContentType mapping.
     */
    public void signOutAnalytics() {
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_AREA, "settings")
                .put(AnalyticDataKey.LINK_NAME, "sign_out")
                .trackAction();
    }

    /**
     * Returns the LINK_NAME for a tapped settings item, or null when none applies;
     * SettingsAccountPinManagement and the link-label case of SettingsAccountLink both yield
     * "link_account".
     */
    private String mapContentTypeToAnalyticsLinkName(ContentType contentType, boolean showsMySkyAccountLabel, boolean showsLinkMySkyPinLabel) {
        String analyticsFriendly = null;

        if (ContentType.SettingsAccountUser.equals(contentType))
            analyticsFriendly = "user_info";
        else if (ContentType.SettingsAccountSignIn.equals(contentType))
            analyticsFriendly = "sign_in";
        else if (ContentType.SettingsAccountPinManagement.equals(contentType))
            analyticsFriendly = "link_account";
        else if (ContentType.SettingsAboutUs.equals(contentType))
            analyticsFriendly = "find_out_more";
        else if (ContentType.SettingsFAQ.equals(contentType))
            analyticsFriendly = "faq";
        else if (ContentType.SettingsEmail.equals(contentType))
            analyticsFriendly = "email_us";
        else if (ContentType.SettingsStreaming.equals(contentType))
            analyticsFriendly = "streaming_downloads";
        else if (ContentType.SettingsAutoPlay.equals(contentType))
            analyticsFriendly = "streaming_auto_play";
        else if (ContentType.SettingsRateApp.equals(contentType))
            analyticsFriendly = "rate_app";
        else if (ContentType.SettingsOtherApps.equals(contentType))
            analyticsFriendly = "other_apps";
        else if (ContentType.SettingsTermsConditions.equals(contentType))
            analyticsFriendly = "terms_conditions";
        else if (ContentType.SettingsLicenses.equals(contentType))
            analyticsFriendly = "licenses";
        else if (ContentType.SettingsPrivacy.equals(contentType))
            analyticsFriendly = "privacy";
        else if (ContentType.SettingsAccountLink.equals(contentType)) {
            // For SettingsAccountLink the account label wins: with both flags true the name is
            // "sky_account", and with both false it stays null and no action is sent.
            if (showsMySkyAccountLabel) {
                analyticsFriendly = "sky_account";
            } else if (showsLinkMySkyPinLabel) {
                analyticsFriendly = "link_account";
            }
        }
        return analyticsFriendly;
    }

    public void linkAccountSuccessAnalytics() {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, "link_account_complete")
                .trackState();
    }

    public void userInfoSuccess() {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, "change_details_complete")
                .trackState();
    }

    /**
     * Tracked as a state under SECTION_0, unlike the "email_us" LINK_NAME sent as an action when
     * the Email item is tapped.
     */
    public void fireAnalyticsEmailUsBegin() {
        analyticsContext.newContext()
                .put(AnalyticDataKey.SECTION_0, "email_us")
                .trackState();
    }

}
