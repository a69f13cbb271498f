/*
 * Contract for looking up the app's service endpoints, covering device, library, ratings, pin,
 * search, user, payment, account and support URLs, plus the active Environment that some lookups
 * draw on. searchUrl, searchSuggestUrl and pdpUrl each take the value to combine with their base,
 * and myLibraryUrls returns several URLs at once.
 */
package com.welravel.skystore.core.model.url;

import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;

public interface SkyUrlProvider {

    String pendingActionsUrl();

    String createDeviceUrl();

    String menuUrl();

    String authenticateUrl();

    String[] myLibraryUrls();

    String ratingsUrl();

    String adultPin();

    String adultPinSet();

    String adultPinRecover();

    String transactPinSetUrl();

    String transactPinGetUrl();

    String transactPinRecover();

    String searchUrl(String query);

    String searchSuggestUrl(String query);

    String skyUserInfoUrl();

    String pdpUrl(String pdpId);

    String skyUserSession();

    String skyUserPreferences();

    String mppPaymentSetupUrl();

    String paymentInfoUrl();

    String linkSkyAccountUrl();

    String mySkyAccountUrl();

    String deviceStatusUrl();

    /**
     * This returns a string URL for Email us.
     * @return The string representing the email us url.
     */
    String emailUsUrl();

    String hdDeviceListUrl();

    String maintenancePageUrl();

    String getTrackYourOrderUrl();

    String getCompletePaymentAccountSetupEndpoint();

    String dynamicLabelsUrl();

    String adultPinValidateUrlNew();

    String transactPinValidateUrlNew();

    Environment getActiveEnvironment();
}
